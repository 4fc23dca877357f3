package com.obvetec.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import c.f.a.d.e.s.e_2;
import c.l.a.a_2;

import com.obvetec.R;
import com.obvetec.services.ApplicationLoader;

public class PachageDetail extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, matching the other activities in this package.
        a_2.a().c(this, ApplicationLoader.language, e_2.B());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pachage_detail);
    }
}
