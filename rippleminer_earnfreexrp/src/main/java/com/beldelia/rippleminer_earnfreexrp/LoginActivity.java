/*
 * Fills the screen with one Sign in button whose click starts MainActivity.
 */
package com.beldelia.rippleminer_earnfreexrp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Where signing out leads. There is no account service: Sign in opens the miner again.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnSignIn = new Button(this);
        btnSignIn.setText("Sign in");
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing here takes this screen off the back stack, so back from the new main
                // screen does not return to it.
                finish();
            }
        });
        setContentView(btnSignIn);
    }
}
