/*
 * Opens a screen holding one fragment. start puts the fragment's class name in the intent, and
 * onCreate builds that fragment through the fragment factory into the section container.
 */
package io.valralor.android.dev.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import io.valralor.android.mwDev.R;

/**
 * Shows one fragment, named by its class, on a screen of its own.
 */
public class ActForFragment extends CustomActivity {
    private static final String ARG_FRAGMENT = "fragment";

    public static void start(Context context, Class<? extends Fragment> fragment) {
        context.startActivity(new Intent(context, ActForFragment.class).putExtra(ARG_FRAGMENT, fragment.getName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // The factory needs a public no-argument constructor in the named class.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(ARG_FRAGMENT));
            getSupportFragmentManager().beginTransaction().replace(R.id.container_section, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
