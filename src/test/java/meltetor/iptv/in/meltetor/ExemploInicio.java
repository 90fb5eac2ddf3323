/*
 * Starts LoginActivity under Robolectric and prints its title. It then walks the decor view tree
 * depth-first, printing the class and text of every visible TextView, buttons and edit fields
 * included.
 */
package meltetor.iptv.in.meltetor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The README's start: Robolectric, the app's host here, opens the launcher activity and prints what its screen shows
@RunWith(RobolectricTestRunner.class)
public class ExemploInicio {

    @Test
    public void abrirOApp() {
        // visible() attaches the window, so getDecorView holds the full view hierarchy.
        LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        System.out.println("== " + tela.getTitle() + " ==");
        imprimir(tela.getWindow().getDecorView());
    }

    private static void imprimir(View view) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            // Empty text prints the hint in brackets, as "[hint]", and with no hint set this
            // becomes "[null]".
            String mostrado = texto.getText().length() > 0 ? texto.getText().toString() : "[" + texto.getHint() + "]";
            System.out.println(view.getClass().getSimpleName() + ": " + mostrado);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimir(((ViewGroup) view).getChildAt(i));
        }
    }
}
