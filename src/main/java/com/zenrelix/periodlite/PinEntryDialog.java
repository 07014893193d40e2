/*
 * Shows a four-digit PIN keypad that must be passed before the app's home screen opens. The stored
 * PIN is read in onCreate; if there is none, the activity forwards straight to the home screen
 * without building the keypad. Each digit press appends to enteredPin and fills one box with "*";
 * on the fourth digit the entry is compared with the stored PIN. A match marks the PIN lock active
 * and suppressed and opens the home screen with this intent's extras, while a mismatch locks the
 * keypad until LockTask clears it. The exit button and Back both leave to the device launcher.
 */
package com.zenrelix.periodlite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.period.PinLockManager;
import period.ThemeManager;

public class PinEntryDialog extends FragmentActivity {

    Button exitButton;
    Button deleteBackButton;
    Button digitButton0;
    Button digitButton1;
    Button digitButton2;
    Button digitButton3;
    Button digitButton4;
    Button digitButton5;
    Button digitButton6;
    Button digitButton7;
    Button digitButton8;
    Button digitButton9;

    TextView pinBox0;
    TextView pinBox1;
    TextView pinBox2;
    TextView pinBox3;
    TextView[] pinBoxes;
    TextView titleBox;
    TextView statusMessage;

    /**
     * Null means no PIN is stored; onCreate then skips the keypad entirely.
     */
    String correctPin = null;
    String enteredPin;
    final int pinLength = 4;

    /**
     * True while LockTask is running after a wrong PIN; digit and delete presses are ignored until
     * onPostExecute resets it.
     */
    boolean locked = false;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        enteredPin = "";

        ThemeManager.applyDialogTheme(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pin_entry_layout);

        correctPin = PinLockManager.getPin(getApplicationContext());
        if (correctPin == null) {
            proceedToStart();
            // Returning here leaves the keypad fields null, which is fine because proceedToStart
            // has already finished the activity.
            return;
        }


        exitButton = findViewById(R.id.buttonExit);
        exitButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        deleteBackButton = findViewById(R.id.buttonDeleteBack);
        deleteBackButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(locked) {
                    return;
                }
                if(enteredPin.length() > 0) {
                    // The box to clear is at the new length, e.g. "123" becomes "12" and
                    // pinBoxes[2] is emptied.
                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    pinBoxes[enteredPin.length()].setText("");
                }
            }
        });


        titleBox = findViewById(R.id.titleBox);
        pinBox0 = findViewById(R.id.pinBox0);
        pinBox1 = findViewById(R.id.pinBox1);
        pinBox2 = findViewById(R.id.pinBox2);
        pinBox3 = findViewById(R.id.pinBox3);
        pinBoxes = new TextView[pinLength];
        pinBoxes[0] = pinBox0;
        pinBoxes[1] = pinBox1;
        pinBoxes[2] = pinBox2;
        pinBoxes[3] = pinBox3;
        statusMessage = findViewById(R.id.statusMessage);

        Button.OnClickListener digitClickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(locked) {
                    return;
                }
                Button digitButton = (Button) v;
                // Below four digits the press is appended; the else branch handles a press when
                // four digits are already shown.
                if(enteredPin.length() < pinLength) {
                    enteredPin = enteredPin + digitButton.getText();
                    Log.d("PinEntryDialog", "User entered digits=" + enteredPin.length());
                    pinBoxes[enteredPin.length()-1].setText("*");
                    if(enteredPin.length() == pinLength) {
                        // Compared as strings, so the stored PIN must be exactly the four
                        // characters the digit buttons produce.
                        if(enteredPin.equals(correctPin)) {
                            statusMessage.setTextColor(getResources().getColor(R.color.holo_green_dark));
                            statusMessage.setText(getString(R.string.pin_correct));
                            Log.d("PinEntryDialog", "Correct PIN");
                            onPinCorrect(PinEntryDialog.this);
                        } else {
                            statusMessage.setTextColor(getResources().getColor(R.color.holo_red_dark));
                            statusMessage.setText(getString(R.string.pin_wrong));
                            // Set before starting the task so further presses during the pause
                            // cannot change enteredPin.
                            locked = true;
                            Log.d("PinEntryDialog", "Wrong PIN");
                            new LockTask().execute("");
                        }
                    }
                } else {
                    // Clears the full entry and the status message, then treats this press as the
                    // first digit of a new entry.
                    pinBoxes[0].setText("");
                    pinBoxes[1].setText("");
                    pinBoxes[2].setText("");
                    pinBoxes[3].setText("");
                    enteredPin = "";
                    statusMessage.setText("");

                    enteredPin = enteredPin + digitButton.getText();
                    Log.d("PinEntryDialog", "User entered digits=" + enteredPin.length());
                    pinBoxes[enteredPin.length()-1].setText("*");
                }
            }
        };

        digitButton0 = findViewById(R.id.button0);
        digitButton0.setOnClickListener(digitClickListener);
        digitButton1 = findViewById(R.id.button1);
        digitButton1.setOnClickListener(digitClickListener);
        digitButton2 = findViewById(R.id.button2);
        digitButton2.setOnClickListener(digitClickListener);
        digitButton3 = findViewById(R.id.button3);
        digitButton3.setOnClickListener(digitClickListener);
        digitButton4 = findViewById(R.id.button4);
        digitButton4.setOnClickListener(digitClickListener);
        digitButton5 = findViewById(R.id.button5);
        digitButton5.setOnClickListener(digitClickListener);
        digitButton6 = findViewById(R.id.button6);
        digitButton6.setOnClickListener(digitClickListener);
        digitButton7 = findViewById(R.id.button7);
        digitButton7.setOnClickListener(digitClickListener);
        digitButton8 = findViewById(R.id.button8);
        digitButton8.setOnClickListener(digitClickListener);
        digitButton9 = findViewById(R.id.button9);
        digitButton9.setOnClickListener(digitClickListener);

        deleteBackButton = findViewById(R.id.buttonDeleteBack);
    }

    private class LockTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

        }

        // Keeps the keypad locked for a short while after a wrong PIN.
        @Override
        protected String doInBackground(String... params) {

            // Two 800 ms sleeps give a pause of about 1.6 seconds; an interrupted sleep is only
            // logged and the loop continues.
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    Log.e("PinEntryDialog", "Lock key failed", e);
                }
            }
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * Clears the entered PIN and unlocks the keypad.
         */
        @Override
        protected void onPostExecute(String result) {
            statusMessage.setText("");
            pinBoxes[0].setText("");
            pinBoxes[1].setText("");
            pinBoxes[2].setText("");
            pinBoxes[3].setText("");
            enteredPin = "";
            locked = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        goToHome();
    }

    static void onPinCorrect(PinEntryDialog pinEntryDialog) {
        pinEntryDialog.proceedToStart();
    }

    private void proceedToStart() {
        PinLockManager.getInstance().markActive();
        // Suppression keeps the lock from showing again right after a correct entry as the home
        // screen opens.
        PinLockManager.setSuppressed(true);
        // The extras of the launching intent are passed on, so whatever was requested before the
        // PIN check reaches the home screen.
        StartActivity.openHome(PinEntryDialog.this, getIntent().getExtras());
        finish();
    }

    private void goToHome() {
        // Sends the user to the launcher rather than back into the app, then finishes so the
        // keypad is not left behind.
        Intent I = new Intent();
        I.setAction(Intent.ACTION_MAIN);
        I.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(I);
        finish();
    }
}
