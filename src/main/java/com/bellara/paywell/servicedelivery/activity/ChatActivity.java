/*
 * Shows the chat layout titled "Chat" with an up arrow. The up arrow and the back key both replace
 * this screen with a fresh main menu.
 */
package com.bellara.paywell.servicedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.servicedelivery.R;

/**
 * Chat is not built yet: the screen only says it is coming soon.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Chat");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so both exits take the same path, and the tap
        // is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts a new MainMenuActivity and finishes this screen, so chat does not stay on the
        // back stack.
        startActivity(new Intent(ChatActivity.this, MainMenuActivity.class));
        finish();
    }
}
