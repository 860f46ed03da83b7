/*
 * Activity that sets its content to the tutorial movie layout when it is created, then runs its
 * private init step once the layout is in place.
 */
package com.peldavia.v7pelletburner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.peldavia.v7pelletburner.R;

public class TutorialMovieActivity extends AppCompatActivity {
    private VideoView videoView;
    private MediaController mediaController;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_movie);
        init();
    }

    private void init(){

    }
}
