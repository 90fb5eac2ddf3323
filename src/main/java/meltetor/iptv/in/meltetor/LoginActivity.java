/*
 * Login screen host: inflates activity_login and, on every creation including recreation, replaces
 * whatever sits in frameContainer with a new Login_Fragment.
 */
package meltetor.iptv.in.meltetor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new Login_Fragment()).commit();
    }
}
