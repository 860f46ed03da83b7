// Stand-in for support-v7 AppCompatActivity: the support-v4 FragmentActivity, so getSupportFragmentManager() works.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
