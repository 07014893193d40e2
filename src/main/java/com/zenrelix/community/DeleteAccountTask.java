/*
 * Sends one form request asking the server to delete a user's account, posts or both, and turns
 * the HTTP status into a DeleteAccountResult. The constructor fixes every request input, and call
 * runs performDelete on whatever thread executes the Callable, blocking until the request returns.
 * Any exception or error is logged and reported as NETWORK_ERROR rather than thrown.
 */
package com.zenrelix.community;

import android.util.Log;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.FormRequest;
import com.zenrelix.common.UrlBuilder;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class DeleteAccountTask implements Callable<DeleteAccountResult> {
    private final boolean accountDelete;
    private final boolean dataDelete;
    private final int userId;
    private final String apiKey;
    private final String apiSecret;
    private final int applicationId;

    public DeleteAccountTask(int applicationId, String apikey, String apisecret, int userId, boolean accountDelete, boolean dataDelete) {
        this.userId = userId;
        this.applicationId = applicationId;
        this.apiKey = apikey;
        this.apiSecret = apisecret;
        this.accountDelete = accountDelete;
        this.dataDelete = dataDelete;

    }

    /**
     * Starts from NETWORK_ERROR, so any status other than 200, 400 or 401, and anything thrown,
     * ends with that value.
     */
    private DeleteAccountResult performDelete() {
        DeleteAccountResult result = DeleteAccountResult.NETWORK_ERROR;
        // The login check reads the signed-in user id from AppConfig, not the userId field; zero
        // or below returns AUTH_FAILED without contacting the server.
        if (AppConfig.getInstance().getUserId() <= 0) {
            return DeleteAccountResult.AUTH_FAILED;
        }
        try {
            ArrayList<String> pathSegments = new ArrayList<String>();
            pathSegments.add("appdelete");
            // The endpoint is the configured base URL with the single path segment appdelete
            // appended by UrlBuilder.
            String uri = UrlBuilder.build(AppConfig.getInstance().getBaseUrl(), pathSegments);

            FormRequest request = new FormRequest(uri);

            request.addParam("userId", String.valueOf(userId));
            // The authToken parameter is derived from the same userId through
            // PhotoUploadStrings.wrap.
            request.addParam("authToken", PhotoUploadStrings.wrap(String.valueOf(userId)));
            request.addParam("accountDelete", String.valueOf(accountDelete));
            request.addParam("dataDelete", String.valueOf(dataDelete));
            request.addParam("applicationid", String.valueOf(applicationId));
            request.addParam("apikey", apiKey);
            request.addParam("apisecret", apiSecret);

            request.setMode(2);

            int responseCode = request.execute();
            // Success is chosen from the flags that were sent, not from the response body: both
            // true gives SUCCESS_ACCOUNT_AND_POSTS, accountDelete alone gives SUCCESS_ACCOUNT, and
            // any other combination, including both false, gives SUCCESS_POSTS.
            if(responseCode == 200) {
                if (accountDelete && dataDelete) {
                    result = DeleteAccountResult.SUCCESS_ACCOUNT_AND_POSTS;
                } else {
                    if(accountDelete) {
                        result = DeleteAccountResult.SUCCESS_ACCOUNT;
                    } else {
                        result = DeleteAccountResult.SUCCESS_POSTS;
                    }
                }
            } else if(responseCode == 400 || responseCode == 401) {
                result = DeleteAccountResult.AUTH_FAILED;
            }
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions end here and the method returns
            // NETWORK_ERROR.
            Log.e("DeleteAccountTask", "deleteAccount failed", e);
        }
        return result;
    }

    @Override
    public DeleteAccountResult call() {
        DeleteAccountResult result = performDelete();
        return result;
    }
}
