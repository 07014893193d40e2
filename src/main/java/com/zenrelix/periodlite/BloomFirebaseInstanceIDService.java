/*
 * Subclasses Firebase's instance ID service without overriding anything, so inherited behavior
 * applies unchanged.
 */
package com.zenrelix.periodlite;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class BloomFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
