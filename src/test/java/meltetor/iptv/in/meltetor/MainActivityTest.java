/*
 * Robolectric tests of MainActivity, driven through the local database and ServidorStub. Each test
 * seeds the account row with logar, often adds catalogo, opens the activity with abrir, and then
 * checks dialogs, tabs, grid titles, table counts or started intents. data_atualizacao chooses the
 * path: 0 forces a full sync, while DADOS_RECENTES shows the stored lists without one. mensagens
 * gathers AlertDialog texts, lista and titulos read the current tab's GridView, and tocar plays an
 * item and returns its intent. Asynchronous results are awaited with esperar, and pararServidor
 * stops any server after each test.
 */
package meltetor.iptv.in.meltetor;

import static meltetor.iptv.in.meltetor.BancoTeste.consultar;
import static meltetor.iptv.in.meltetor.BancoTeste.executar;
import static meltetor.iptv.in.meltetor.ServidorStub.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import meltetor.iptv.in.meltetor.fragment.CanaisFragment;
import meltetor.iptv.in.meltetor.fragment.FavoritosFragment;
import meltetor.iptv.in.meltetor.fragment.FilmesFragment;
import meltetor.iptv.in.meltetor.fragment.RadioFragment;
import meltetor.iptv.in.meltetor.fragment.SeriesFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Seconds since the epoch plus 86,400, a last sync one day ahead of now, which the tests
     * expect MainActivity to treat as current and so skip syncing.
     */
    private static final long DADOS_RECENTES = System.currentTimeMillis() / 1000 + 86400;
    /**
     * Set only by tests that need a server; otherwise it stays null, and pararServidor skips it.
     */
    private ServidorStub servidor;

    @After
    public void pararServidor() throws Exception {
        if (servidor != null) servidor.parar();
    }

    // The account as Login_Fragment stores it, with the last sync at dataAtualizacao
    private void logar(String usuario, String senha, String dataPremium, String pacote, long dataAtualizacao) {
        // versao_app and the other columns left out take their schema defaults, so versao_app
        // matches this build unless a test overwrites it.
        ContentValues dados = new ContentValues();
        dados.put("id", 1);
        dados.put("usuario", usuario);
        dados.put("senha", senha);
        dados.put("data_premium", dataPremium);
        dados.put("pacote", pacote);
        dados.put("nomepacote", "Pacote");
        dados.put("data_atualizacao", dataAtualizacao);
        SQLiteDatabase banco = BancoTeste.abrir();
        banco.insert("dados", null, dados);
        banco.close();
    }

    private MainActivity abrir() {
        // The storage permission is granted before the activity is built, and the two-second idle
        // runs main-thread work posted or delayed during startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return tela;
    }

    private static List<String> mensagens() {
        List<String> lista = new ArrayList<>();
        // Covers every dialog shown since the last ShadowDialog.reset. ProgressDialog is an
        // AlertDialog, so its message is collected too, and a null message becomes "null".
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) lista.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        return lista;
    }

    private static Fragment lista(MainActivity tela) {
        // Idling first commits any pending fragment transaction, so the returned fragment is the
        // one just selected.
        shadowOf(Looper.getMainLooper()).idle();
        return tela.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static List<String> titulos(MainActivity tela) {
        GridView grade = (GridView) lista(tela).getView();
        List<String> titulos = new ArrayList<>();
        // Items are read from the adapter rather than from rendered cells, so they are the titles
        // in query order.
        for (int i = 0; i < grade.getAdapter().getCount(); i++) titulos.add(String.valueOf(grade.getAdapter().getItem(i)));
        return titulos;
    }

    private void catalogo() {
        // One row per catalogue table; the favorite points at channel '301', so the favorites tab
        // is expected to show 'Notícias 24h' through FavoritosFragment's CASE lookup.
        executar("INSERT INTO filmes (NomeFilme, id_xtream) VALUES ('Vento Norte', '102')",
                "INSERT INTO series (NomeSerie, id_xtream) VALUES ('Mar Aberto', '201')",
                "INSERT INTO canal (nome, id_xtream) VALUES ('Notícias 24h', '301')",
                "INSERT INTO radio (nome, id_xtream) VALUES ('Rádio Centro FM', '401')",
                "INSERT INTO favoritos (tipo, id_xtream) VALUES ('C', '301')");
    }

    @Test
    public void versaoDiferenteAvisaEOkLimpaOApp() throws Exception {
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        // versao_app 0 differs from this build's default, so the test expects the
        // DadosDeOutraVersao warning straight from setup(), with no idle.
        executar("UPDATE dados SET versao_app = 0");
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // A file in the cache dir lets the test check that OK removes the whole directory, not
        // just its contents.
        new File(cache, "arquivo").createNewFile();
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog aviso = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tela.getString(R.string.DadosDeOutraVersao), shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cache.exists());
        assertTrue(tela.isFinishing());
    }

    @Test
    public void checagemDaContaAvisaVencimentoEContaDesconhecida() throws Exception {
        // Builds four served accounts, d0 to d3, valid until today plus 0 to 3 days. The trailing
        // comma lets the entries that followed the replaced opening text continue after them.
        StringBuilder contas = new StringBuilder("\"contas\": [");
        for (int dias = 0; dias < 4; dias++) {
            contas.append("{\"usuario\": \"d").append(dias).append("\", \"senha\": \"s\", \"validade\": \"")
                    .append(LocalDate.now().plusDays(dias)).append("\", \"pacote\": \"[Completo]\", \"nomepacote\": \"C\",")
                    .append(" \"controle_pais\": {\"status\": \"0\", \"senha\": \"\"}},");
        }
        servidor = ServidorStub.comDados("\"contas\": [", contas.toString());
        int[] avisos = {R.string.VencimentoHoje, R.string.Vencimento1, R.string.Vencimento2, R.string.Vencimento3};
        // Each round awaits the matching warning, a space and the date; e.g. dias 2 logs in as d2,
        // valid until today plus two days, and expects Vencimento2 followed by that date.
        for (int dias = 0; dias < 4; dias++) {
            ShadowDialog.reset();
            String validade = LocalDate.now().plusDays(dias).toString();
            logar("d" + dias, "s", validade, "[Completo]", DADOS_RECENTES);
            MainActivity tela = abrir();
            String esperado = tela.getString(avisos[dias]) + " " + validade;
            esperar(() -> mensagens().contains(esperado));
            // Deleting the account row lets the next round insert id 1 again.
            executar("DELETE FROM dados");
        }

        ShadowDialog.reset();
        // ana, with data_premium "N", is expected to show UsuarioEsgotado already within abrir's
        // idle, so no esperar is used.
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        MainActivity tela = abrir();
        assertTrue(mensagens().contains(tela.getString(R.string.UsuarioEsgotado)));
        executar("DELETE FROM dados");

        ShadowDialog.reset();
        // ninguem is not among the served accounts, so the check is expected to end in
        // UsuarioInexistente.
        logar("ninguem", "0", "2030-01-01", "[Completo]", DADOS_RECENTES);
        MainActivity outra = abrir();
        esperar(() -> mensagens().contains(outra.getString(R.string.UsuarioInexistente)));
    }

    @Test
    public void sincronizacaoCompletaPreencheTudoMenosOEpgEMostraAsListas() throws Exception {
        servidor = new ServidorStub();
        // data_atualizacao 0 forces a full sync, which first shows a ProgressDialog.
        logar("ana", "1234", "N", "[Completo]", 0);
        MainActivity tela = abrir();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The navigation bar turning visible marks the end of the sync.
        esperar(() -> tela.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);

        assertEquals("2", consultar("SELECT COUNT(*) FROM filmes"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM series"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM canal"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM radio"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM favoritos"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM serie_info"));
        assertEquals("1", consultar("SELECT COUNT(*) FROM novidade_serie"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM novidade_filme"));
        assertEquals("1", consultar("SELECT COUNT(*) FROM assistidos_vod"));
        assertEquals("1", consultar("SELECT COUNT(*) FROM tempo_assistido"));
        // epg_data stays empty because epg_ativo keeps its default 0.
        assertEquals("0", consultar("SELECT COUNT(*) FROM epg_data"));
        assertEquals("1", consultar("SELECT status_controle_pais FROM dados"));
        // After the sync, the stored timestamp is expected to lie beyond now, as DADOS_RECENTES
        // does.
        assertTrue(Long.parseLong(consultar("SELECT data_atualizacao FROM dados")) > System.currentTimeMillis() / 1000);
        assertTrue(lista(tela) instanceof FilmesFragment);
        // The first tab is films, listing both served films in stored order.
        assertEquals(List.of("O Último Trem", "Vento Norte"), titulos(tela));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.frame_container).getVisibility());
        // saida holds the requests the server received; no ExibirEPG request shows that the EPG
        // step was skipped.
        assertFalse(servidor.saida().contains("ExibirEPG"));
    }

    @Test
    public void sincronizacaoComEpgAtivoBuscaOEpg() throws Exception {
        servidor = new ServidorStub();
        logar("ana", "1234", "N", "[Completo]", 0);
        // epg_ativo 1 is the only change from the full-sync test, and it is expected to bring two
        // EPG rows.
        executar("UPDATE dados SET epg_ativo = 1");
        MainActivity tela = abrir();
        esperar(() -> tela.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        assertEquals("2", consultar("SELECT COUNT(*) FROM epg_data"));
    }

    @Test
    public void dadosRecentesMostramAsListasSemSincronizar() throws Exception {
        servidor = new ServidorStub();
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        catalogo();
        // The recent timestamp makes the stored catalogue appear at once. Only catalogo's one film
        // is listed, tela_layout gets a value, and the grid uses dados.tela as its column count.
        MainActivity tela = abrir();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.navigation).getVisibility());
        assertEquals(List.of("Vento Norte"), titulos(tela));
        assertNotNull(consultar("SELECT tela_layout FROM dados"));
        assertEquals(consultar("SELECT tela FROM dados"), String.valueOf(((GridView) lista(tela).getView()).getNumColumns()));
        // No request path containing "App" means none of the App*.php list downloads ran.
        assertFalse(servidor.saida().contains("App"));
    }

    @Test
    public void dadosRecentesDePacotesSoDeCanaisOuSoDeSeriesMostramSoSuasAbas() throws Exception {
        servidor = new ServidorStub();
        catalogo();
        // Package "[Canais]" is expected to hide films and series and open on channels; "[Series]"
        // hides films and TV and opens on series.
        logar("bruno", "abcd", "N", "[Canais]", DADOS_RECENTES);
        MainActivity canais = abrir();
        assertEquals(View.GONE, canais.findViewById(R.id.navigation_filmes).getVisibility());
        assertEquals(View.GONE, canais.findViewById(R.id.navigation_series).getVisibility());
        assertTrue(lista(canais) instanceof CanaisFragment);
        executar("DELETE FROM dados");

        logar("carla", "xyz9", "N", "[Series]", DADOS_RECENTES);
        MainActivity series = abrir();
        assertEquals(View.GONE, series.findViewById(R.id.navigation_filmes).getVisibility());
        assertEquals(View.GONE, series.findViewById(R.id.navigation_tv).getVisibility());
        assertEquals(View.VISIBLE, series.findViewById(R.id.navigation_series).getVisibility());
        assertTrue(lista(series) instanceof SeriesFragment);
    }

    @Test
    public void sincronizacaoInterrompidaRecomecaEBuscaSoOQueFalta() throws Exception {
        // a stand-in that fails on the channels, then none at all
        servidor = ServidorStub.comDados("\"canais\": [", "\"sem_canais\": [");
        logar("ana", "1234", "N", "[Completo]", 0);
        MainActivity tela = abrir();
        // Two progress dialogs show that the sync was retried. The server is then stopped, and the
        // tables are checked: films saved, channels still empty.
        esperar(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count() >= 2);
        servidor.parar();
        assertEquals("0", consultar("SELECT COUNT(*) FROM canal"));
        assertEquals("2", consultar("SELECT COUNT(*) FROM filmes"));

        // A normal server started during the retry lets the sync finish. Only the missing channel
        // list is expected to be requested again, so finished steps are skipped.
        servidor = new ServidorStub();
        esperar(() -> tela.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        String pedidos = servidor.saida();
        assertTrue(pedidos.contains("/AppCanal.php"));
        for (String lista : new String[] {"/AppFilmes.php", "/AppSeries.php", "/ExibirRadio.php", "/ExibirFavoritos.php"}) {
            assertFalse(pedidos.contains(lista));
        }
        assertEquals("2", consultar("SELECT COUNT(*) FROM canal"));
    }

    @Test
    public void abasTeclasESubmenuMostramSuasListas() throws Exception {
        servidor = new ServidorStub();
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        catalogo();
        MainActivity tela = abrir();
        // The five arrays are parallel: tab item, submenu item, number key, fragment class and
        // expected titles, for films, series, TV, radio and favorites.
        int[] itens = {R.id.navigation_filmes, R.id.navigation_series, R.id.navigation_tv, R.id.navigation_radio, R.id.navigation_favoritos};
        int[] submenu = {R.id.Sub_navigation_filmes, R.id.Sub_navigation_series, R.id.Sub_navigation_tv, R.id.Sub_navigation_radio, R.id.Sub_navigation_favoritos};
        int[] teclas = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5};
        Class<?>[] abas = {FilmesFragment.class, SeriesFragment.class, CanaisFragment.class, RadioFragment.class, FavoritosFragment.class};
        List<List<String>> esperados = List.of(List.of("Vento Norte"), List.of("Mar Aberto"), List.of("Notícias 24h"),
                List.of("Rádio Centro FM"), List.of("Notícias 24h"));
        for (int i = 0; i < abas.length; i++) {
            // Each route first selects the next tab, (i + 1) % 5, so the check follows a real
            // switch; e.g. i 4 selects films, then favorites, and expects FavoritosFragment
            // listing 'Notícias 24h'.
            tela.findViewById(itens[(i + 1) % 5]).performClick();
            tela.findViewById(itens[i]).performClick();
            assertEquals(abas[i], lista(tela).getClass());
            assertEquals(esperados.get(i), titulos(tela));
            // Keys 1 to 5 passed to onKeyDown are expected to pick the same tabs.
            tela.onKeyDown(teclas[(i + 1) % 5], new KeyEvent(KeyEvent.ACTION_DOWN, teclas[(i + 1) % 5]));
            tela.onKeyDown(teclas[i], new KeyEvent(KeyEvent.ACTION_DOWN, teclas[i]));
            assertEquals(abas[i], lista(tela).getClass());
            // Submenu items sent through onOptionsItemSelected must land on the same fragment as
            // well.
            tela.onOptionsItemSelected(new RoboMenuItem(submenu[(i + 1) % 5]));
            tela.onOptionsItemSelected(new RoboMenuItem(submenu[i]));
            assertEquals(abas[i], lista(tela).getClass());
        }
    }

    @Test
    public void pacoteSoDeCanaisEscondeFilmesSeriesERadio() throws Exception {
        servidor = new ServidorStub();
        // Package "[SDeHD]" with a full sync is expected to leave only the TV tab, listing the
        // three served channels in order.
        logar("bruno", "abcd", "N", "[SDeHD]", 0);
        MainActivity tela = abrir();
        esperar(() -> tela.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tela.findViewById(R.id.navigation_filmes).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.navigation_series).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.navigation_radio).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.navigation_tv).getVisibility());
        assertTrue(lista(tela) instanceof CanaisFragment);
        assertEquals(List.of("Notícias 24h", "Esporte Total", "Desenhos Kids"), titulos(tela));
    }

    /**
     * Selects the tab, clicks the grid item at posicao, and returns the next activity start
     * recorded on the application, where the player intent is expected.
     */
    private Intent tocar(MainActivity tela, int aba, int posicao) {
        tela.findViewById(aba).performClick();
        GridView grade = (GridView) lista(tela).getView();
        grade.performItemClick(null, posicao, 0);
        return shadowOf(tela.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tocarEntregaOEnderecoAoPlayerEscolhido() throws Exception {
        servidor = new ServidorStub();
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        catalogo();
        // player_padrao 1 is expected to choose the player package that the test then installs
        // through the package manager shadow.
        executar("INSERT INTO player (player_padrao) VALUES (1)");
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        vlc.applicationInfo = new android.content.pm.ApplicationInfo();
        vlc.applicationInfo.packageName = vlc.packageName;
        vlc.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
        MainActivity tela = abrir();

        // Play addresses are DominioLista plus /movie/user/password/id.mp4 for films and series,
        // and /live/user/password/id.m3u8 for channels and radio; e.g. ana, 1234 and film 102 give
        // /movie/ana/1234/102.mp4.
        String base = tela.getString(R.string.DominioLista);
        Intent filme = tocar(tela, R.id.navigation_filmes, 0);
        assertEquals("org.videolan.vlc", filme.getPackage());
        assertEquals(Intent.ACTION_VIEW, filme.getAction());
        assertEquals(base + "/movie/ana/1234/102.mp4", filme.getDataString());
        assertEquals(base + "/movie/ana/1234/201.mp4", tocar(tela, R.id.navigation_series, 0).getDataString());
        assertEquals(base + "/live/ana/1234/301.m3u8", tocar(tela, R.id.navigation_tv, 0).getDataString());
        assertEquals(base + "/live/ana/1234/401.m3u8", tocar(tela, R.id.navigation_radio, 0).getDataString());
        // The favorite points at channel 301, so it plays as a live stream.
        assertEquals(base + "/live/ana/1234/301.m3u8", tocar(tela, R.id.navigation_favoritos, 0).getDataString());

        // player_padrao 2 chooses a player package that is not installed, so the intent is the
        // store details link for it.
        executar("UPDATE player SET player_padrao = 2");
        Intent loja = tocar(tela, R.id.navigation_filmes, 0);
        assertTrue(loja.getDataString().endsWith("details?id=com.mxtech.videoplayer.ad"));

        // player_padrao 0 plays with no package set, leaving the choice of app to the system, at
        // the same address.
        executar("UPDATE player SET player_padrao = 0");
        Intent sistema = tocar(tela, R.id.navigation_filmes, 0);
        assertNull(sistema.getPackage());
        assertEquals(base + "/movie/ana/1234/102.mp4", sistema.getDataString());
    }

    @Test
    public void novaVersaoOfereceAtualizacaoQueBaixaEEntregaAoInstalador() throws Exception {
        // The served versao_app is raised from 1 to 2, which is expected to exceed this build and
        // trigger the update offer.
        servidor = ServidorStub.comDados("\"versao_app\": 1", "\"versao_app\": 2");
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        MainActivity tela = abrir();
        esperar(() -> mensagens().contains(tela.getString(R.string.AtencaoNovaVerso)));
        AlertDialog oferta = null;
        // The offer is found by its message among all shown dialogs, with the last match winning.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && tela.getString(R.string.AtencaoNovaVerso).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                oferta = (AlertDialog) d;
            }
        }
        assertNotNull(oferta);
        oferta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs asynchronously; the install intent marks its end.
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);

        Intent instalar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        // The APK is handed over through the app's provider authority rather than as a file path.
        assertEquals("meltetor.iptv.in.meltetor.provider", instalar.getData().getAuthority());
        File[] baixados = new File(Environment.getExternalStorageDirectory(), "Atualizacao").listFiles();
        // Exactly one file must be in the external Atualizacao directory. Its name must end with
        // an underscore and app_apk, and its text must match stubs/atualizacao.apk.
        assertEquals(1, baixados.length);
        assertTrue(baixados[0].getName().endsWith("_" + tela.getString(R.string.app_apk)));
        assertEquals(Files.readString(new File("stubs/atualizacao.apk").toPath()), Files.readString(baixados[0].toPath()));
    }

    @Test
    public void servidorDeVersaoLentoNaoPrendeATelaPrincipal() throws Exception {
        AtomicBoolean respondeu = new AtomicBoolean();
        // A socket server written in the test takes ServidorStub's place here. It reads request
        // lines up to the blank line that ends the headers, waits five seconds, then answers with
        // version 2.
        try (ServerSocket lento = new ServerSocket(8088)) {
            Thread atendente = new Thread(() -> {
                try (Socket s = lento.accept()) {
                    BufferedReader pedido = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    while (!pedido.readLine().isEmpty()) { }
                    Thread.sleep(5000);
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"versao\": \"2\"\n".getBytes(StandardCharsets.UTF_8));
                    respondeu.set(true);
                } catch (Exception e) { }
            });
            atendente.start();
            logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
            MainActivity tela = abrir();
            // abrir's two-second idle returns before the five-second reply, so the navigation must
            // already be visible while the version request is still pending.
            assertFalse(respondeu.get());
            assertEquals(View.VISIBLE, tela.findViewById(R.id.navigation).getVisibility());
            // Once the reply arrives, the version 2 answer is expected to bring the update offer.
            esperar(() -> mensagens().contains(tela.getString(R.string.AtencaoNovaVerso)));
        }
    }

    @Test
    public void menuAbreSuasTelasAtualizaESai() throws Exception {
        servidor = new ServidorStub();
        logar("ana", "1234", "N", "[Completo]", DADOS_RECENTES);
        MainActivity tela = abrir();
        // Menu items and the activities they should start, as parallel arrays.
        int[] itens = {R.id.IDSolicitarVOD, R.id.IDControledosPais, R.id.IDConfiguracoes, R.id.IDInformacoes};
        Class<?>[] telas = {SolicitarVOD.class, ControlePais.class, Configuracoes.class, Informacoes.class};
        for (int i = 0; i < itens.length; i++) {
            tela.onOptionsItemSelected(new RoboMenuItem(itens[i]));
            assertEquals(telas[i].getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        }

        // Update now is expected to set data_atualizacao to 1 and restart MainActivity.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.IDAtualizarAgora));
        assertEquals("1", consultar("SELECT data_atualizacao FROM dados"));
        assertEquals(MainActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        File cache = tela.getCacheDir();
        // Logout is expected to delete the cache directory and restart MainActivity.
        tela.onOptionsItemSelected(new RoboMenuItem(R.id.IDSairDeslogar));
        assertFalse(cache.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
