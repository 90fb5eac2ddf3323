/*
 * Robolectric tests of the login flow through LoginActivity's views. They cover a successful login
 * against ServidorStub, the order of validation and server errors, the show-password box, skipping
 * login for a stored account, and the free-trial link. Each test opens a fresh activity with abrir
 * and drives it through entrar. Results that arrive asynchronously are awaited with
 * ServidorStub.esperar.
 */
package meltetor.iptv.in.meltetor;

import static meltetor.iptv.in.meltetor.ServidorStub.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ServidorStub servidor;

    /**
     * Stopping the server after each test, when one was started, keeps it from answering in a
     * later test.
     */
    @After
    public void pararServidor() throws Exception {
        if (servidor != null) servidor.parar();
    }

    private LoginActivity abrir() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills usuario and senha and clicks loginBtn; empty strings are set as given, which the
     * validation test relies on.
     */
    private void entrar(LoginActivity tela, String usuario, String senha) {
        ((EditText) tela.findViewById(R.id.login_emailid)).setText(usuario);
        ((EditText) tela.findViewById(R.id.login_password)).setText(senha);
        tela.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void contaConhecidaEGuardadaEAbreATelaPrincipal() throws Exception {
        servidor = new ServidorStub();
        LoginActivity tela = abrir();
        entrar(tela, "ana", "1234");
        // Polls with esperar until a started activity is recorded, then consumes it with
        // getNextStartedActivity.
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);

        Intent proxima = shadowOf(tela).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), proxima.getComponent().getClassName());
        SQLiteDatabase banco = BancoTeste.abrir();
        Cursor c = banco.rawQuery("SELECT usuario, senha, data_premium, pacote, nomepacote FROM dados WHERE id = 1", null);
        assertTrue(c.moveToFirst());
        assertEquals("ana", c.getString(0));
        assertEquals("1234", c.getString(1));
        // The test expects the values the server returns for ana: data_premium "N", pacote
        // "[Completo]" and nomepacote "Completo".
        assertEquals("N", c.getString(2));
        assertEquals("[Completo]", c.getString(3));
        assertEquals("Completo", c.getString(4));
        c.close();
        banco.close();
    }

    @Test
    public void entradasRecusadasMostramSuaMensagem() throws Exception {
        LoginActivity tela = abrir();
        // Empty fields are rejected before any request, so these toasts are checked at once,
        // without esperar.
        entrar(tela, "", "1234");
        assertEquals(tela.getString(R.string.UsuarioObrigatorio), ShadowToast.getTextOfLatestToast());
        entrar(tela, "ana", "");
        assertEquals(tela.getString(R.string.SenhaObrigatorio), ShadowToast.getTextOfLatestToast());

        // No server is running yet, so valid input ends in the no-connection toast.
        entrar(tela, "ana", "1234");
        esperar(() -> tela.getString(R.string.SemConexaoInternetServidor).equals(ShadowToast.getTextOfLatestToast()));

        servidor = new ServidorStub();
        // With the server up, a wrong password is expected to yield UsuarioSenhaIncorreto.
        entrar(tela, "ana", "errada");
        esperar(() -> tela.getString(R.string.UsuarioSenhaIncorreto).equals(ShadowToast.getTextOfLatestToast()));
        servidor.parar();

        // The served versao_minima is raised from 1 to 2, which the test expects to be above this
        // build. Login should then stop with VersaoDesatualizada, and no activity should start.
        servidor = ServidorStub.comDados("\"versao_minima\": 1", "\"versao_minima\": 2");
        entrar(tela, "ana", "1234");
        esperar(() -> tela.getString(R.string.VersaoDesatualizada).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tela).getNextStartedActivity());
    }

    @Test
    public void caixaMostraEEscondeASenha() {
        LoginActivity tela = abrir();
        EditText senha = tela.findViewById(R.id.login_password);
        CheckBox mostrar = tela.findViewById(R.id.show_hide_password);
        assertTrue(senha.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each click flips the transformation and swaps the box label between hide_pwd and
        // show_pwd.
        mostrar.performClick();
        assertTrue(!(senha.getTransformationMethod() instanceof PasswordTransformationMethod));
        assertEquals(tela.getString(R.string.hide_pwd), mostrar.getText().toString());
        mostrar.performClick();
        assertTrue(senha.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(tela.getString(R.string.show_pwd), mostrar.getText().toString());
    }

    @Test
    public void usuarioJaLogadoVaiDiretoParaATelaPrincipal() {
        // A stored row with id 1 is enough for abrir to go straight to MainActivity, with no click
        // and no server.
        BancoTeste.executar("INSERT INTO dados (id, usuario, senha) VALUES (1, 'ana', '1234')");
        LoginActivity tela = abrir();
        assertEquals(MainActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkDeTesteAbreAPaginaDeTeste() {
        LoginActivity tela = abrir();
        tela.findViewById(R.id.IDTextViewCriarTeste).performClick();
        // Idling the main looper lets the fragment transaction from the click commit before the
        // container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView pagina = (WebView) tela.getSupportFragmentManager().findFragmentById(R.id.frameContainer).getView();
        assertTrue(tela.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof CriarTeste);
        assertEquals(tela.getString(R.string.IntegracaoUrlTeste), shadowOf(pagina).getLastLoadedUrl());
    }
}
