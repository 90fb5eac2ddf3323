/*
 * Shows the given text to the user as a long-duration Android toast.
 */
package meltetor.iptv.in.meltetor;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class CustomToast {

    // Mostra a mensagem ao usuário
    public void Show_Toast(Context context, View view, String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
