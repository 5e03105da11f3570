package com.cylerex.dailytunes.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ui.state.ListLoadState;
import app.viewmodel.BillingViewModel;

import com.cylerex.dailytunes.R;

/**
 * The launcher: BillingViewModel syncs the radios, restores the purchases, cleans old listening
 * times and counts the launch; once all is loaded the main screen opens.
 */
public class SplashActivity extends AppCompatActivity {
    public BillingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme_Blue);
        setContentView(R.layout.activity_splash);
        viewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        // LiveData hands over its current value on observe, so a state that is already loaded
        // opens the main screen at once.
        viewModel.loadState.observe(this, this::onLoadStateChanged);
    }

    public void onLoadStateChanged(ListLoadState state) {
        // Every other state leaves the splash showing.
        if (state == ListLoadState.isLoaded) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps Back on the main screen from returning to the splash.
            finish();
        }
    }
}
