/*
 * Robolectric tests for the settings screen, the parental-control screens, the movie or series
 * request screen, the account information screen and the boot receiver. Each test starts from the
 * account row that the @Before method inserts, and it reads or writes the app database through the
 * BancoTeste helpers. Tests that reach the network first start the local server on port 8088, and
 * the @After method stops it. Async results arrive as dialogs on the main looper, so tests idle
 * the looper or poll with esperar before they assert.
 */
package meltetor.iptv.in.meltetor;

import static meltetor.iptv.in.meltetor.BancoTeste.consultar;
import static meltetor.iptv.in.meltetor.BancoTeste.executar;
import static meltetor.iptv.in.meltetor.ServidorStub.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpcoesTest {
    /**
     * The application context receives the boot broadcasts and records the activities they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This stays null unless a test starts the server, and pararServidor skips it in that case.
     */
    private ServidorStub servidor;

    @Before
    public void logar() {
        // Later tests depend on these values: user 'ana', parental control on ('1') with password
        // '0000', and the plan and date shown on the information screen.
        executar("INSERT INTO dados (id, usuario, senha, data_premium, pacote, nomepacote, status_controle_pais, senha_controle_pais)"
                + " VALUES (1, 'ana', '1234', '2030-05-01', '[Completo]', 'Completo', '1', '0000')");
    }

    @After
    public void pararServidor() throws Exception {
        if (servidor != null) servidor.parar();
    }

    /**
     * Idling first lets any pending dialog appear. String.valueOf turns a null message into "null"
     * instead of failing, which lets esperar poll this method safely.
     */
    private static String mensagem() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * This calls the change listener directly, as a tap would, and asserts it returns true,
     * meaning the screen accepted the change.
     */
    private static void mudar(Preference preferencia, Object valor) {
        assertTrue(preferencia.getOnPreferenceChangeListener().onPreferenceChange(preferencia, valor));
    }

    @Test
    public void preferenciasMostramOValorGuardadoESalvamAMudanca() {
        executar("UPDATE dados SET epg_ativo = 1");
        // Each column maps to one preference below; for example player_padrao 3 shows as "3" and
        // android_tv 0 leaves modotv off.
        executar("INSERT INTO player (hw, hw_stream, passamento, inicializacao, android_tv, espelhamento, player_padrao)"
                + " VALUES (2, 1, 1, 1, 0, 1, 3)");
        Configuracoes tela = Robolectric.buildActivity(Configuracoes.class).setup().get();
        ListPreference player = (ListPreference) tela.findPreference("definirPlayerPadrao");
        ListPreference espelhamento = (ListPreference) tela.findPreference("espelhamento");
        ListPreference hw = (ListPreference) tela.findPreference("aceleracao_hard");
        ListPreference hwStream = (ListPreference) tela.findPreference("aceleracao_hard_stream");
        SwitchPreference passamento = (SwitchPreference) tela.findPreference("passamentoautomatico");
        SwitchPreference inicializacao = (SwitchPreference) tela.findPreference("inicializacaoautomatica");
        SwitchPreference epg = (SwitchPreference) tela.findPreference("EPGAtivo");
        SwitchPreference modoTV = (SwitchPreference) tela.findPreference("modotv");
        assertEquals("3", player.getValue());
        assertEquals("1", espelhamento.getValue());
        assertEquals("2", hw.getValue());
        assertEquals("1", hwStream.getValue());
        assertTrue(passamento.isChecked() && inicializacao.isChecked() && epg.isChecked());
        assertFalse(modoTV.isChecked());

        mudar(player, "1");
        mudar(espelhamento, "0");
        mudar(hw, "-1");
        mudar(hwStream, "0");
        mudar(passamento, false);
        mudar(inicializacao, false);
        mudar(epg, false);
        mudar(modoTV, true);
        // The columns are joined in this order: player, mirroring, hw, hw_stream, passamento,
        // inicializacao, android_tv. The switches store 0/1, so turning modoTV on gives the last
        // 1.
        assertEquals("1|0|-1|0|0|0|1", consultar("SELECT player_padrao || '|' || espelhamento || '|' || hw || '|' || hw_stream"
                + " || '|' || passamento || '|' || inicializacao || '|' || android_tv FROM player WHERE id = 1"));
        // The EPG switch writes to the dados table, not to player.
        assertEquals("0", consultar("SELECT epg_ativo FROM dados"));

        assertTrue((tela.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The Up arrow is an ImageButton child of the appcompat Toolbar, so each such child is
        // clicked to press it.
        Toolbar barra = tela.findViewById(android.support.v7.appcompat.R.id.action_bar);
        for (int i = 0; i < barra.getChildCount(); i++) {
            if (barra.getChildAt(i) instanceof ImageButton) barra.getChildAt(i).performClick();
        }
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semLinhaDoPlayerMostraOPadraoEAMudancaCriaALinha() {
        Configuracoes tela = Robolectric.buildActivity(Configuracoes.class).setup().get();
        // With no player row, the screen shows these defaults: player "0", stream acceleration
        // "-1" and TV mode on.
        assertEquals("0", ((ListPreference) tela.findPreference("definirPlayerPadrao")).getValue());
        assertEquals("-1", ((ListPreference) tela.findPreference("aceleracao_hard_stream")).getValue());
        assertTrue(((SwitchPreference) tela.findPreference("modotv")).isChecked());

        mudar(tela.findPreference("definirPlayerPadrao"), "5");
        assertEquals("5", consultar("SELECT player_padrao FROM player WHERE id = 1"));
        // The new row also stores the default TV mode (on, 1), not only the changed field.
        assertEquals("1", consultar("SELECT android_tv FROM player WHERE id = 1"));
        // Changing the default player starts Configuracoes again.
        assertEquals(Configuracoes.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controleDosPaisMostraOStatusEAbreATrocaDeSenha() {
        ControlePais tela = Robolectric.buildActivity(ControlePais.class).setup().get();
        // The status text follows the seeded status_controle_pais '1'.
        assertEquals(tela.getString(R.string.ControlePaisAtivado),
                ((TextView) tela.findViewById(R.id.IDStatusControlePais)).getText().toString());
        tela.findViewById(R.id.IDBotaoAlterarSenha).performClick();
        assertEquals(ControleAlterarSenha.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    private static String postar(String caminho, String corpo) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:8088" + caminho).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream os = con.getOutputStream()) { os.write(corpo.getBytes(StandardCharsets.UTF_8)); }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))) {
            return r.readLine();
        }
    }

    @Test
    public void trocaDaSenhaDoControleDosPais() throws Exception {
        servidor = new ServidorStub();
        ControleAlterarSenha tela = Robolectric.buildActivity(ControleAlterarSenha.class).setup().get();
        EditText atual = tela.findViewById(R.id.SenhaAtual);
        EditText nova = tela.findViewById(R.id.NewSenha);
        EditText confirmar = tela.findViewById(R.id.ConfirmarNewSenha);

        // "1111" does not match the seeded "0000", so the first attempt must be rejected.
        atual.setText("1111");
        nova.setText("9999");
        confirmar.setText("9999");
        tela.findViewById(R.id.IDBotaoSolicitarVOD).performClick();
        assertEquals(tela.getString(R.string.SenhaAtualInvalida), mensagem());

        // The current password is now correct, but 9999 versus 9998 must fail the confirmation
        // check.
        atual.setText("0000");
        confirmar.setText("9998");
        tela.findViewById(R.id.IDBotaoSolicitarVOD).performClick();
        assertEquals(tela.getString(R.string.Senhasnaocoincidem), mensagem());

        confirmar.setText("9999");
        tela.findViewById(R.id.IDBotaoSolicitarVOD).performClick();
        assertEquals(tela.getString(R.string.SenhaAlteradaSucesso), mensagem());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server call starts only after the success dialog is confirmed, so the test waits
        // until the server logs that path.
        esperar(() -> servidor.saida().contains("/AtualizarSenhaControle.php"));

        assertEquals("9999", consultar("SELECT senha_controle_pais FROM dados"));
        assertTrue(tela.isFinishing());
        assertEquals(ControlePais.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        assertTrue(postar("/ExibirControlePais.php", "UsuarioOnline=ana").contains("\"senha\": \"9999\""));
    }

    @Test
    public void pedidoDeFilmeOuSerieChegaAoServidor() throws Exception {
        servidor = new ServidorStub();
        SolicitarVOD tela = Robolectric.buildActivity(SolicitarVOD.class).setup().get();
        // With an empty title, validation must show a dialog before any request is sent.
        tela.findViewById(R.id.IDBotaoSolicitarVOD).performClick();
        assertEquals(tela.getString(R.string.TituloObrigatorio), mensagem());

        ((EditText) tela.findViewById(R.id.IDTituloVOD)).setText("A Volta ao Mundo & Cia");
        tela.findViewById(R.id.IDBotaoSolicitarVOD).performClick();
        // The latest dialog still carries the earlier message until the AsyncTask posts its
        // result, so the test polls until that message changes.
        esperar(() -> tela.getString(R.string.SolicitacaoEnviada).equals(mensagem()));
        assertTrue(servidor.saida().contains("Pedido de VOD de ana: A Volta ao Mundo & Cia"));
    }

    @Test
    public void informacoesMostramAContaLogada() {
        Informacoes tela = Robolectric.buildActivity(Informacoes.class).setup().get();
        String texto = ((TextView) tela.findViewById(R.id.IDInformacoesConta)).getText().toString();
        // The format arguments follow the seeded row: user, plan name, premium date and
        // parental-control status.
        assertEquals(tela.getString(R.string.InformacoesConta, "ana", "Completo", "2030-05-01", "1"), texto);
    }

    @Test
    public void aoLigarAbreATelaPrincipalSoComInicializacaoAutomatica() {
        // With inicializacao 0, the broadcast must start nothing.
        executar("INSERT INTO player (inicializacao) VALUES (0)");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        executar("UPDATE player SET inicializacao = 1");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent principal = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), principal.getComponent().getClassName());
        // The activity is started from a receiver, not from an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((principal.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
