/*
 * Runs the main screen of a catalogue-streaming app. On start it checks that the local SQLite data
 * matches the installed build and sizes the content grid. After a two-second delay it either shows
 * the cached sections or first refreshes every cached table from the server. One SQLiteDatabase
 * handle, conexao, is shared by the UI thread and the background tasks, and row id 1 of dados
 * holds the account, package, refresh deadline and version. TarefaCarregamentoPrincipal fetches
 * the tables in a fixed order and records finished steps in tabela_verificacao, so a failed run
 * repeats only the unfinished ones. ChecarDataUser reports subscription expiry, VerificarVersaoAPP
 * compares versions and DownloadFile fetches a new APK for the installer.
 */
package meltetor.iptv.in.meltetor;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;
import meltetor.iptv.in.meltetor.fragment.CanaisFragment;
import meltetor.iptv.in.meltetor.fragment.FavoritosFragment;
import meltetor.iptv.in.meltetor.fragment.FilmesFragment;
import meltetor.iptv.in.meltetor.fragment.RadioFragment;
import meltetor.iptv.in.meltetor.fragment.SeriesFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Helper that opens the database; criarConexao replaces it with a new instance on each call.
     */
    private DadosOpenHelper dadosOpenHelper;
    /**
     * Shared writable database used by onCreate, the delayed runnable, the menu handlers and the
     * doInBackground methods of the tasks. Both reveal paths and the navigation listener close it,
     * so any later use needs criarConexao to run first.
     */
    private SQLiteDatabase conexao;
    FrameLayout frame_container;
    BottomNavigationView navigation;
    LinearLayout TopStarBRMain;
    /**
     * Stays 0 on a fresh start and becomes 1 when onCreate receives saved state. Several package
     * branches load their default fragment only while it is 0.
     */
    private int STATUS_FRAGMENT;
    /**
     * Starts VerificarVersaoAPP and overrides its onPostExecute, so the version check runs in the
     * background while this method returns at once. The dialog can therefore appear after the
     * content is already visible. The dialog can be cancelled; its positive button starts
     * DownloadFile and its negative button only closes it.
     */
    public void ExibirMensagemAtualizacao(){
        new VerificarVersaoAPP() {
            @Override
            protected void onPostExecute(Integer existe_atualizacao) {
                // ConsultarVersaoServidor returns 1 only when the server's version text differs
                // from the stored versao_app. It returns 0 when the versions match and also after
                // ten failed attempts, so no dialog appears in those cases.
                if(existe_atualizacao == 1){
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle(getString(R.string.Atencao));
                    alerta.setMessage(getString(R.string.AtencaoNovaVerso));
                    alerta.setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download address is the APK-server domain resource and the
                            // APK-name resource joined by a slash, so both resources must be set
                            // without a trailing or leading slash to avoid a double separator.
                            String Link = getString(R.string.DominioServidorAPK) + "/" + getString(R.string.app_apk);
                            new DownloadFile().execute(Link);
                        }
                    });
                    alerta.setNegativeButton("Agora não", null);
                    alerta.setCancelable(true);
                    alerta.show();
                }
            }
        }.execute();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Writes 1 whatever section is showing. When onCreate reads it back, STATUS_FRAGMENT
        // becomes 1 and the branches guarded by STATUS_FRAGMENT == 0 do not load a default
        // fragment over the one the fragment manager restores.
        savedInstanceState.putInt("fragment", 1);
        super.onSaveInstanceState(savedInstanceState);

    }
    /**
     * Digit keys 1 to 5 open the films, series, TV, radio and favourites sections, the same five
     * targets as the bottom navigation and the submenu. Other keys only reach the superclass,
     * which is called once before the checks and again for the returned value.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        super.onKeyDown(keyCode, event);
        if ( keyCode==KeyEvent.KEYCODE_1 ) {
            loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
            // loadFragment executes pending transactions before it returns, so this lookup
            // normally finds the fragment just added, and the second load runs only when the
            // lookup comes back null.
            FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
            }
        }
        else if ( keyCode==KeyEvent.KEYCODE_2 ) {
            loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
            SeriesFragment fragment_Aux = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
            }
        }
        else if ( keyCode==KeyEvent.KEYCODE_3 ) {
            loadFragment(new CanaisFragment(), "TV_FRAGMENT");
            CanaisFragment fragment_Aux = (CanaisFragment) getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new CanaisFragment(), "TV_FRAGMENT");
            }
        }
        else if ( keyCode==KeyEvent.KEYCODE_4 ) {
            loadFragment(new RadioFragment(), "RADIO_FRAGMENT");
            RadioFragment fragment_Aux = (RadioFragment) getSupportFragmentManager().findFragmentByTag("RADIO_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new RadioFragment(), "RADIO_FRAGMENT");
            }
        }
        else if ( keyCode==KeyEvent.KEYCODE_5 ) {
            loadFragment(new FavoritosFragment(), "FAVORITO_FRAGMENT");
            FavoritosFragment fragment_Aux = (FavoritosFragment) getSupportFragmentManager().findFragmentByTag("FAVORITO_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new FavoritosFragment(), "FAVORITO_FRAGMENT");
            }
        }
        // The return value comes from a second superclass call, not from the digit handling above.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Tells onCreate whether the stored database already has a given column, which decides whether
     * versao_app can be read. Any exception, for example from a missing table, is swallowed and
     * yields false. The finally block closes the cursor on every path.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still knows the column names, so
            // getColumnIndex works without reading data. The table name is concatenated into the
            // SQL, so callers pass literal names only.
            cursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnToCheck) != -1)
                return true;

        } catch (Exception e){
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }
    /**
     * Created on the main thread, so work posted through it also runs on the UI thread, which the
     * dialogs and view changes in the runnable require.
     */
    Handler handler = new Handler();
    /**
     * Delayed start-up step posted from onCreate. It hides the start-up layout, checks the
     * account, and then either reveals the cached content or starts a full refresh. It reads
     * conexao directly, which onCreate opened before posting it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            TopStarBRMain = findViewById(R.id.TopStarBRMain);
            TopStarBRMain.setVisibility(View.INVISIBLE);

            // Epoch milliseconds divided by 1000 give seconds, the unit stored in
            // data_atualizacao. The epoch value from getTimeInMillis does not depend on the zone
            // passed to getInstance.
            long data_atual = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo")).getTimeInMillis();
            long tempo_em_segundos_atual = data_atual / 1000;

            String selectQuery = "SELECT usuario, senha, data_atualizacao, data_premium FROM dados WHERE id = 1";
            Cursor cursor = conexao.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            // data_atualizacao is the time in seconds after which the catalogue must be refreshed.
            // It is read with getInt and then widened to long for the comparison below.
            long data_atualiza_scr = cursor.getInt(cursor.getColumnIndexOrThrow("data_atualizacao"));

            String Data_Premium = cursor.getString(cursor.getColumnIndexOrThrow("data_premium"));

            // A data_premium value of N shows a blocking "exhausted" dialog and skips the server
            // check. Any other value sends the stored user and password to ChecarDataUser, whose
            // warning arrives later. In both cases the deadline check below still runs, so loading
            // content never waits for the account check.
            if(Data_Premium.equals("N")){
                AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                alerta.setTitle(getString(R.string.Atencao));
                alerta.setMessage(getString(R.string.UsuarioEsgotado));
                alerta.setPositiveButton("Ok", null);
                alerta.setCancelable(false);
                alerta.show();
            } else {
                String usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
                String senha = cursor.getString(cursor.getColumnIndexOrThrow("senha"));
                // The two Strings must be passed in this order, because doInBackground casts
                // params[0] to the user and params[1] to the password.
                ChecarDataUser asyncTask = new ChecarDataUser();
                asyncTask.execute(usuario, senha);
            }
            cursor.close();

            // While the stored deadline is later than now, the cached tables are used as they are.
            // Example: stored 500 and now 400 reveal content at once, while stored 300 and now 400
            // go to the else branch and refresh first.
            if (data_atualiza_scr > tempo_em_segundos_atual) {
                ExibirMensagemAtualizacao();

                // The action bar hidden in onCreate is shown again here, together with the
                // fragment container and the bottom navigation.
                getSupportActionBar().show();
                frame_container = findViewById(R.id.frame_container);
                frame_container.setVisibility(View.VISIBLE);
                navigation = findViewById(R.id.navigation);
                navigation.setVisibility(View.VISIBLE);

                // pacote is compared literally, brackets included, against the known package
                // names. The match decides which navigation items are removed and which section
                // opens.
                String selectQuery2 = "SELECT pacote FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();

                String Pacote = cursor2.getString(cursor2.getColumnIndexOrThrow("pacote"));
                cursor2.close();
                // Channel-only packages hide the films, series and radio items and open the TV
                // section on a fresh start.
                if (Pacote.equals("[SDeHD]") || Pacote.equals("[Canais]") || Pacote.equals("[CanaisSemAdultos]") || Pacote.equals("[CanaisBBB]")|| Pacote.equals("[SD]") || Pacote.equals("[HD]") || Pacote.equals("[SDeHDSemAdultos]") || Pacote.equals("[SDSemAdultos]") || Pacote.equals("[HDSemAdultos]") || Pacote.equals("[CanaisHDeFULLSemAdultos]") || Pacote.equals("[CanaisFULL]") || Pacote.equals("[CanaisHDeFULL]")) {
                    navigation.findViewById(R.id.navigation_filmes).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_series).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    // STATUS_FRAGMENT is 0 only when onCreate got no saved state. After a
                    // recreation the fragment manager has already restored a fragment, so nothing
                    // is loaded here.
                    if(STATUS_FRAGMENT == 0) {
                        loadFragment(new CanaisFragment(), "TV_FRAGMENT");
                        CanaisFragment fragment_Aux = (CanaisFragment) getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
                        if (fragment_Aux == null) {
                            loadFragment(new CanaisFragment(), "TV_FRAGMENT");
                        }
                    }
                } else if (Pacote.equals("[OndemandSemAdultos]") || Pacote.equals("[Ondemand]")) {
                    // On-demand packages hide the TV and radio items and open films on a fresh
                    // start.
                    navigation.findViewById(R.id.navigation_tv).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    if(STATUS_FRAGMENT == 0) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                        if (fragment_Aux == null) {
                            loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        }
                    }
                } else if (Pacote.equals("[CanaiseFilmes]") || Pacote.equals("[CanaiseFilmes2019]") || Pacote.equals("[CanaiseFilmesSemAdultos]") || Pacote.equals("[CanaiseFilmes2019SemAdultos]")) {
                    // Channel-plus-films packages hide series and radio. This branch has no
                    // STATUS_FRAGMENT guard: films load whenever no fragment tagged FILME_FRAGMENT
                    // exists, which after a recreation depends on what was restored.
                    navigation.findViewById(R.id.navigation_series).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    FilmesFragment fragment_Aux2 = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                    }
                } else if (Pacote.equals("[Filmes]") || Pacote.equals("[FilmesSemAdultos]")) {
                    // Film-only packages hide series, TV and radio, and films load when no
                    // FILME_FRAGMENT is present.
                    navigation.findViewById(R.id.navigation_series).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_tv).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    FilmesFragment fragment_Aux2 = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                    }
                } else if (Pacote.equals("[Series]")) {
                    // The series-only package hides films, TV and radio, and series load when no
                    // SERIE_FRAGMENT is present.
                    navigation.findViewById(R.id.navigation_filmes).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_tv).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    SeriesFragment fragment_Aux2 = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
                    }
                } else if (Pacote.equals("[CanaiseSeries]") || Pacote.equals("[CanaiseSéries2019]")) {
                    // Channel-plus-series packages hide films and radio. Matching is exact, so the
                    // accented variant only matches if the stored text uses the same character.
                    navigation.findViewById(R.id.navigation_filmes).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    SeriesFragment fragment_Aux2 = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
                    }
                } else {
                    // Any package value not listed above keeps every navigation item and opens
                    // films on a fresh start.
                    if(STATUS_FRAGMENT == 0) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                        if (fragment_Aux == null) {
                            loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        }
                    }
                }
                // This local variable shadows the navigation field. The listener is attached only
                // after the visibility changes, and conexao is closed here, so later database work
                // must reopen it through criarConexao.
                BottomNavigationView navigation = findViewById(R.id.navigation);
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                conexao.close();
            }
            else{
                // A refresh is needed. Status 0 selects the first-run waiting message, and the
                // task's onPostExecute repeats this reveal logic once every step succeeds.
                TarefaCarregamentoPrincipal asyncTask = new TarefaCarregamentoPrincipal(0);
                asyncTask.execute("");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The database must be open before the version check, AtualizarTela and the delayed
        // runnable, all of which use conexao.
        criarConexao();
        // Kept hidden until one of the reveal paths shows it together with the content.
        getSupportActionBar().hide();

        // Saved state always carries 1 from onSaveInstanceState, so a recreated activity skips the
        // guarded default-fragment loads.
        if(savedInstanceState != null) {
            STATUS_FRAGMENT = savedInstanceState.getInt("fragment");
        }

        // The permission is requested only when it is not granted and the system reports that no
        // rationale is needed. When a rationale should be shown, nothing is requested and no
        // explanation is displayed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        }
        // A database without versao_app, or with a version different from the build's versionCode
        // resource, is treated as data from another build. The user can only acknowledge that,
        // which wipes the app data and closes the activity.
        boolean ColumnExentes = existsColumnInTable(conexao, "dados", "versao_app");
        if(ColumnExentes){
            String selectQuery = "SELECT versao_app FROM dados WHERE id = 1";
            Cursor cursor = conexao.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            int version_code = cursor.getInt(cursor.getColumnIndexOrThrow("versao_app"));
            cursor.close();
            // The versionCode resource must be an integer string, because Integer.parseInt throws
            // on anything else and onCreate would stop here.
            int version_code_current = Integer.parseInt(getString(R.string.versionCode));
            if(version_code != version_code_current){
                AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                alerta.setTitle(getString(R.string.Atencao));
                alerta.setMessage(getString(R.string.DadosDeOutraVersao));
                alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clearCache runs first, so the app data is gone before the activity
                        // finishes.
                        clearCache();
                        finish();
                    }
                });
                alerta.setCancelable(false);
                alerta.show();
            } else {
                // When the versions match, the grid layout is computed and stored first, and the
                // runnable then runs about 2000 ms later on the main thread.
                AtualizarTela();
                handler.postDelayed(runnable, 2000);
            }
        } else {
            // Same acknowledgement dialog as a version mismatch, used when the column does not
            // exist at all.
            AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
            alerta.setTitle(getString(R.string.Atencao));
            alerta.setMessage(getString(R.string.DadosDeOutraVersao));
            alerta.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearCache();
                    finish();
                }
            });
            alerta.setCancelable(false);
            alerta.show();
        }
    }
    /**
     * Bottom-navigation handler. It shows the action bar and swaps the container to the chosen
     * section. Returning true for the five known items marks the item as selected; any other id
     * returns false and leaves the selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            getSupportActionBar().show();
            // Closes the shared connection on every selection without reopening it, so code that
            // needs conexao afterwards calls criarConexao first, as the refresh menu item does.
            conexao.close();
            switch (item.getItemId()) {
                case R.id.navigation_filmes:
                    FilmesFragment fragment = new FilmesFragment();
                    loadFragment(fragment, "FILME_FRAGMENT");
                    FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                    if (fragment_Aux == null) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                    }
                    return true;
                case R.id.navigation_series:
                    SeriesFragment fragment2 = new SeriesFragment();
                    loadFragment(fragment2, "SERIE_FRAGMENT");
                    SeriesFragment fragment_Aux2 = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
                    }
                    return true;
                case R.id.navigation_tv:
                    CanaisFragment fragment3 = new CanaisFragment();
                    loadFragment(fragment3, "TV_FRAGMENT");
                    CanaisFragment fragment_Aux3 = (CanaisFragment) getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
                    if (fragment_Aux3 == null) {
                        loadFragment(new CanaisFragment(), "TV_FRAGMENT");
                    }
                    return true;
                case R.id.navigation_radio:
                    RadioFragment fragment4 = new RadioFragment();
                    loadFragment(fragment4, "RADIO_FRAGMENT");
                    RadioFragment fragment_Aux4 = (RadioFragment) getSupportFragmentManager().findFragmentByTag("RADIO_FRAGMENT");
                    if (fragment_Aux4 == null) {
                        loadFragment(new RadioFragment(), "RADIO_FRAGMENT");
                    }
                    return true;
                case R.id.navigation_favoritos:
                    FavoritosFragment fragment5 = new FavoritosFragment();
                    loadFragment(fragment5, "FAVORITO_FRAGMENT");
                    FavoritosFragment fragment_Aux5 = (FavoritosFragment) getSupportFragmentManager().findFragmentByTag("FAVORITO_FRAGMENT");
                    if (fragment_Aux5 == null) {
                        loadFragment(new FavoritosFragment(), "FAVORITO_FRAGMENT");
                    }
                    return true;
            }
            // Reached only for item ids outside the five sections.
            return false;
        }
    };
    /**
     * Replaces whatever is in frame_container with the given fragment under the tag and adds the
     * transaction to the back stack, so Back returns to the previous section. Each call adds one
     * back-stack entry, so a handler that loads twice adds two.
     */
    private void loadFragment(Fragment fragment, String Tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment, Tag);
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the commit synchronously, so the findFragmentByTag calls that follow in every
        // handler can already see the new fragment.
        getSupportFragmentManager().executePendingTransactions();
    }
    /**
     * Returns {columns, leftover} for a given column width in dp. Example: a screen 1080 px wide
     * at density 2.625 is about 411.4 dp; with 130 dp columns that gives 3 columns and int(411.4 -
     * 390) = 21 dp left over.
     */
    public  int[] getScreenSizeInches(int TamanhoColuna)
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics (outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Width in dp is the pixel width divided by the density scale factor.
        float dpWidth  = outMetrics.widthPixels / density;

        double ResultadoEspaco = dpWidth / TamanhoColuna;
        // Takes the integer part by splitting the decimal text of the quotient at the dot; for
        // example 411.4 / 115 = 3.577 gives 3.
        int Coluna = Integer.parseInt(String.valueOf(ResultadoEspaco).split("\\.")[0]);
        // A screen narrower than one column still gets one column, so the leftover below goes
        // negative; for example 100 dp with 130 dp columns gives int(100 - 130) = -30.
        if (Coluna < 1)
        {
            Coluna = 1;
        }
        // Leftover space is the dp width minus the space the whole columns take, truncated toward
        // zero.
        int Resto =  (int) (dpWidth - (TamanhoColuna * Coluna));

        int[] variable = new int[2];
        variable[0] = Coluna;
        variable[1] = Resto;
        return variable;
    }
    /**
     * Deletes the cache directory quietly, then runs the pm clear shell command for this app's
     * package, which removes all of the app's stored data, including the SQLite database.
     * Exceptions are printed and ignored.
     */
    public void clearCache() {
        try {
            File dir = getCacheDir();
            FileUtils.deleteQuietly(dir);
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("pm clear meltetor.iptv.in.meltetor");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Forces a refresh. Setting data_atualizacao to 1 puts the deadline in the past, so the
        // next runnable sees 1 < now and starts TarefaCarregamentoPrincipal.
        if(id == R.id.IDAtualizarAgora){
            // conexao may already be closed by a reveal path or the navigation listener, so a
            // fresh connection is opened before the update.
            criarConexao();
            ContentValues values = new ContentValues();
            values.put("data_atualizacao", 1);
            String[] args = {String.valueOf(1)};
            conexao.update("dados", values, "id = ?", args);
            conexao.close();
            // Starts a new MainActivity on top of this one without finishing it; the new instance
            // performs the version check and the refresh.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.IDSolicitarVOD){
            Intent intent = new Intent(this, SolicitarVOD.class);
            startActivity(intent);
        } else if (id == R.id.IDControledosPais){
            Intent intent = new Intent(this, ControlePais.class);
            startActivity(intent);
        } else if (id == R.id.IDConfiguracoes){
            Intent intent = new Intent(this, Configuracoes.class);
            startActivity(intent);
        } else if (id == R.id.IDSairDeslogar){
            // Logging out wipes all app data through clearCache before a fresh MainActivity
            // starts.
            clearCache();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.IDInformacoes){
            Intent intent = new Intent(this, Informacoes.class);
            startActivity(intent);
        } else if (id == R.id.Sub_navigation_filmes){
            // Submenu entries mirror the bottom navigation but skip its action-bar and
            // database-closing steps.
            loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
            FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
            }
        } else if (id == R.id.Sub_navigation_series){
            loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
            SeriesFragment fragment_Aux = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
            }
        } else if (id == R.id.Sub_navigation_tv){
            loadFragment(new CanaisFragment(), "TV_FRAGMENT");
            CanaisFragment fragment_Aux = (CanaisFragment) getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new CanaisFragment(), "TV_FRAGMENT");
            }
        } else if (id == R.id.Sub_navigation_radio){
            loadFragment(new RadioFragment(), "RADIO_FRAGMENT");
            RadioFragment fragment_Aux = (RadioFragment) getSupportFragmentManager().findFragmentByTag("RADIO_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new RadioFragment(), "RADIO_FRAGMENT");
            }
        } else if (id == R.id.Sub_navigation_favoritos){
            loadFragment(new FavoritosFragment(), "FAVORITO_FRAGMENT");
            FavoritosFragment fragment_Aux = (FavoritosFragment) getSupportFragmentManager().findFragmentByTag("FAVORITO_FRAGMENT");
            if (fragment_Aux == null) {
                loadFragment(new FavoritosFragment(), "FAVORITO_FRAGMENT");
            }
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Creates a new helper and opens a writable database into conexao. If SQLException is thrown,
     * an error dialog shows its message and conexao keeps its previous value, which is null on the
     * first call.
     */
    private void criarConexao() {
        try {

            dadosOpenHelper = new DadosOpenHelper(this);
            conexao = dadosOpenHelper.getWritableDatabase();
        } catch (SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Erro");
            dlg.setMessage(ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
    }
    /**
     * Builds an application/x-www-form-urlencoded body from a JSON object: each key and each
     * value's toString are URL-encoded as UTF-8 and joined as key=value with &. Example: usuario
     * "a b" and senha "x&y" give usuario=a+b&senha=x%26y, in the order JSONObject.keys yields. An
     * empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The first pair gets no separator, and every later pair is preceded by &.
            if (first)
                first = false;
            else
                result.append("&");

            // URLEncoder turns spaces into + and reserved characters into %XX escapes, so keys and
            // values cannot break the pair structure.
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the main menu; the IDAtualizarAgora and submenu ids handled in
        // onOptionsItemSelected come from it.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem menuItem = menu.findItem(R.id.IDMenuPrincipal);
        SubMenu subMenu = menuItem.getSubMenu();
        // Removes the submenu's header so the opened submenu lists only its entries.
        subMenu.clearHeader();
        return true;
    }
    // picks the column width whose leftover space fits best and stores it with its layout
    public void AtualizarTela(){
        // Tries column widths of 130, 115 and 100 dp in that order and takes the first whose
        // leftover is between 10 and 25 dp. Example on about 411 dp: 130 leaves 21, so 3 columns
        // with layout 1 are chosen.
        int[] tela_130 = getScreenSizeInches(130);
        int[] tela_115 = getScreenSizeInches(115);
        int[] tela_100 = getScreenSizeInches(100);
        int coluna;
        int layout;
        if (tela_130[1] > 9 && tela_130[1] < 26) {
            coluna = tela_130[0];
            layout = 1;
        } else if (tela_115[1] > 9 && tela_115[1] < 26) {
            coluna = tela_115[0];
            layout = 2;
        } else if (tela_100[1] > 9 && tela_100[1] < 26) {
            coluna = tela_100[0];
            layout = 3;
        } else {
            // When no width leaves 10 to 25 dp, the smallest leftover wins after sorting, and
            // because the checks run in order a tie goes to 130, then 115. Example: leftovers 40,
            // 66 and 5 select the 100 dp width with layout 3. A negative leftover from the
            // one-column fallback sorts first.
            int[] restos = {tela_130[1], tela_115[1], tela_100[1]};
            Arrays.sort(restos);
            if (restos[0] == tela_130[1]) {
                coluna = tela_130[0];
                layout = 1;
            } else if (restos[0] == tela_115[1]) {
                coluna = tela_115[0];
                layout = 2;
            } else if (restos[0] == tela_100[1]) {
                coluna = tela_100[0];
                layout = 3;
            } else {
                coluna = tela_130[0];
                layout = 1;
            }
        }
        // Stores the column count in tela and the width index (1 for 130, 2 for 115, 3 for 100) in
        // tela_layout on row 1 of dados.
        ContentValues values = new ContentValues();
        values.put("tela", coluna);
        values.put("tela_layout", layout);
        String[] args = {String.valueOf(1)};
        conexao.update("dados", values, "id = ?", args);
    }
    /**
     * Checks the subscription on the server. It returns {DATA, FALTA_DIAS} when the status is
     * SUCESSO and both fields are non-empty, and {"NAO", "NAO"} in every other case, including
     * when all attempts fail.
     */
    private class ChecarDataUser extends AsyncTask<Object, Void, String[]> {
        @Override
        public String[] doInBackground(Object... params) {
            BufferedReader reader=null;
            HttpURLConnection con = null;
            String user =  (String) params[0];
            String senha =  (String) params[1];
            // "NAO" is the sentinel that onPostExecute tests for failure.
            String buscar = "NAO";
            String falta_dias = "NAO";
            // Up to ten attempts. Only exceptions and non-200 responses move on to the next
            // attempt; any 200 response returns at once, whatever its STATUS says.
            for (int i = 0; i < 10; i++) {
                try {
                    String link = getString(R.string.DominioServidor) + "/ChecarData.php";
                    URL url = new URL(link);
                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("usuario", user);
                    postDataParams.put("senha", senha);
                    con= (HttpURLConnection) url.openConnection();
                    // Each attempt can wait up to 15 s to connect and 150 s to read, so ten
                    // failing attempts can take about 10 × 165 s = 27.5 minutes in the background.
                    con.setReadTimeout(150000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    // Writing the form body sends the request; getResponseCode then waits for the
                    // reply.
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(postDataParams));
                    writer.flush();
                    writer.close();
                    os.close();
                    int responseCode=con.getResponseCode();
                    // HTTP_OK is 200; HttpsURLConnection inherits it from HttpURLConnection, so
                    // plain HTTP connections compare the same way.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer textoCompleto = new StringBuffer("");
                        // Only the first line of the body is read; anything after the first line
                        // break is ignored.
                        String linha = reader.readLine();
                        if (linha != null) {
                            textoCompleto.append(linha);
                        }
                        reader.close();
                        // A closing brace is appended before parsing, so parsing succeeds only
                        // when the first line is a JSON object without its final brace. Otherwise
                        // JSONException is caught and the next attempt starts.
                        String text = textoCompleto.append("}").toString();
                        JSONObject obj = new JSONObject(text);
                        String STATUS = obj.get("STATUS").toString();
                        // Any STATUS other than SUCESSO ends the loop with the failure pair rather
                        // than retrying.
                        if(STATUS.equals("SUCESSO")) {
                            String data = obj.get("DATA").toString();
                            String faltaDias = obj.get("FALTA_DIAS").toString();
                            // Both fields must be non-empty strings; an empty date or day count
                            // counts as a failure.
                            if(!(data.equals("")) && !(faltaDias.equals(""))){
                                String[] resultado = new String[2];
                                resultado[0] = data;
                                resultado[1] = faltaDias;
                                return resultado;
                            } else {
                                return new String[]{buscar, falta_dias};
                            }
                        } else {
                            return new String[]{buscar, falta_dias};
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                finally{
                    // The finally block runs on every attempt, including the one that returns, so
                    // each connection is disconnected.
                    if (con != null)
                    {
                        con.disconnect();
                    }
                    // reader is still null when no 200 response was read; the exception from
                    // closing it is caught and printed.
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after ten attempts that threw or got a non-200 response.
            return new String[]{buscar, falta_dias};
        }
        @Override
        protected void onPostExecute( String[] StatusData) {
            String DataVencimento = "";
            // Either field equal to "NAO" means the check failed or the user is unknown, and a
            // blocking dialog says so.
            if(StatusData[0].equals("NAO") || StatusData[1].equals("NAO")) {
                AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                alerta.setTitle(getString(R.string.Atencao));
                alerta.setMessage(getString(R.string.UsuarioInexistente));
                alerta.setPositiveButton("Ok", null);
                alerta.setCancelable(false);
                alerta.show();
            } else {
                DataVencimento = StatusData[0];
                // FALTA_DIAS selects the warning: 0 means exhausted, 1 due today, and 2 to 4 the
                // three advance warnings, each with the due date appended. Any other number shows
                // no dialog.
                Integer DiasAvisos = Integer.parseInt(StatusData[1]);
                if(DiasAvisos == 0){
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle(getString(R.string.Atencao));
                    alerta.setMessage(getString(R.string.UsuarioEsgotado));
                    alerta.setPositiveButton("Ok", null);
                    alerta.setCancelable(false);
                    alerta.show();
                } else if(DiasAvisos == 1) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle(getString(R.string.Atencao));
                    alerta.setMessage(getString(R.string.VencimentoHoje) + " " + DataVencimento);
                    alerta.setPositiveButton("Ok", null);
                    alerta.setCancelable(false);
                    alerta.show();
                } else if(DiasAvisos == 2) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle(getString(R.string.Atencao));
                    alerta.setMessage(getString(R.string.Vencimento1) + " " + DataVencimento);
                    alerta.setPositiveButton("Ok", null);
                    alerta.setCancelable(false);
                    alerta.show();
                } else if(DiasAvisos == 3) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle(getString(R.string.Atencao));
                    alerta.setMessage(getString(R.string.Vencimento2) + " " + DataVencimento);
                    alerta.setPositiveButton("Ok", null);
                    alerta.setCancelable(false);
                    alerta.show();
                } else if(DiasAvisos == 4) {
                    AlertDialog.Builder alerta = new AlertDialog.Builder(MainActivity.this);
                    alerta.setTitle(getString(R.string.Atencao));
                    alerta.setMessage(getString(R.string.Vencimento3) + " " + DataVencimento);
                    alerta.setPositiveButton("Ok", null);
                    alerta.setCancelable(false);
                    alerta.show();
                }
            }
        }
    }
    /**
     * Refreshes every locally cached table from the server under a spinner that cannot be
     * cancelled, then either reveals the content or starts a new instance of itself after any
     * failed step. Each step method returns 1 when its data was stored or nothing was pending, and
     * 0 after ten failed attempts.
     */
    public class TarefaCarregamentoPrincipal extends AsyncTask<String, String, Integer> {
        private final ProgressDialog pDialog;
        /**
         * Step counter shared by the step methods of one run. Each step increments it even when it
         * has nothing to fetch, so the progress text counts steps visited.
         */
        private int CatAtualizado = 0;
        /**
         * 0 selects the first-run waiting message and any other value the retry message;
         * onPostExecute passes 1 when it restarts the task.
         */
        private int MensagemProgresso = 0;
        public TarefaCarregamentoPrincipal(int status){
            pDialog = new ProgressDialog(MainActivity.this);
            this.MensagemProgresso = status;
        }
        @Override
        protected void onPreExecute()
        {
            String Mensagem = getString(R.string.PorFavorAguardeProcessoDemorar);
            // Non-zero status means an earlier run failed, so the alternative waiting text is
            // shown.
            if(MensagemProgresso != 0){
                Mensagem = getString(R.string.PorFavorAguardeProcessoDemorar2);
            }
            pDialog.setMessage(Mensagem);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected void onProgressUpdate(String... values)
        {
            // Receives the per-row progress strings published by the step loops and replaces the
            // dialog message with them.
            super.onProgressUpdate(values);
            changeMessage(values[0]);
        }
        /**
         * Parental-control step. If tabela_verificacao has a row with controle_pais = 1, it
         * fetches status and password for the stored user from ExibirControlePais.php and writes
         * them to dados row 1. It returns 1 when nothing is pending or the update was written, and
         * 0 after ten failed attempts.
         */
        protected Integer CriarControlePais(int base_ativo, int numero_categoria){
            // Example: numero_categoria 11 and base_ativo 1 give "Atualizando 1 de 12". With
            // base_ativo 0 the EPG step is not called and the total is 11, matching the number of
            // steps run.
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Controle dos Pais.");
            // A flag of 1 means pending and 2 means done; doInBackground sets 2 after this method
            // returns 1.
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE controle_pais = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            // A count of 0 means no row is pending, so the step returns 1 without any request.
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery = "SELECT usuario FROM dados WHERE id = 1";
                Cursor cursor = conexao.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                String usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
                BufferedReader reader=null;
                HttpURLConnection con = null;
                int result = 0;
                int tentativas = 0;
                while(tentativas < 10){
                    tentativas++;
                    // result becomes 1 after a successful write, so the next iteration reaches
                    // break. At most ten requests are made, and none after a success.
                    if (result == 0) {
                        try {
                            String link = getString(R.string.DominioServidor) + "/ExibirControlePais.php";
                            URL url = new URL(link);
                            JSONObject postDataParams = new JSONObject();
                            postDataParams.put("UsuarioOnline", usuario);
                            con= (HttpURLConnection) url.openConnection();
                            con.setReadTimeout(150000);
                            con.setConnectTimeout(15000);
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            OutputStream os = con.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(getPostDataString(postDataParams));
                            writer.flush();
                            writer.close();
                            os.close();
                            int responseCode=con.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                StringBuffer textoCompleto = new StringBuffer("");
                                String linha = reader.readLine();
                                if (linha != null) {
                                    textoCompleto.append(linha);
                                }
                                reader.close();
                                String text = textoCompleto.append("}").toString();
                                JSONObject obj = new JSONObject(text);
                                // A missing status or senha key throws JSONException, which counts
                                // as a failed attempt.
                                String Status = obj.get("status").toString();
                                String Senha = obj.get("senha").toString();
                                ContentValues values = new ContentValues();
                                values.put("status_controle_pais", Status);
                                values.put("senha_controle_pais", Senha);
                                String[] args = {String.valueOf(1)};
                                // Only row 1 of dados is updated, the same row every other query
                                // reads.
                                conexao.update("dados", values, "id = ?", args);
                                result = 1;
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        break;
                    }
                }
                // Ten failed attempts return 0, which leaves the flag at 1 so the restarted task
                // tries again.
                if (result == 0) {
                    return 0;
                }
            }
            return 1;
        }
        /**
         * Favourites step. It posts the stored user to ExibirFavoritos.php and replaces the
         * favoritos table with the tipo and id_xtream pairs it returns.
         */
        protected Integer CriarFavoritos(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Favoritos.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE favoritos = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery = "SELECT usuario FROM dados WHERE id = 1";
                Cursor cursor = conexao.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                String usuario = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
                BufferedReader reader=null;
                HttpURLConnection con = null;
                int result = 0;
                int tentativas = 0;
                while(tentativas < 10){
                    tentativas++;
                    if (result == 0) {
                        try {
                            String link = getString(R.string.DominioServidor) + "/ExibirFavoritos.php";
                            URL url = new URL(link);
                            JSONObject postDataParams = new JSONObject();
                            postDataParams.put("usuario", usuario);
                            con= (HttpURLConnection) url.openConnection();
                            con.setReadTimeout(150000);
                            con.setConnectTimeout(15000);
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            OutputStream os = con.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                            writer.write(getPostDataString(postDataParams));
                            writer.flush();
                            writer.close();
                            os.close();
                            int responseCode=con.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                StringBuffer textoCompleto = new StringBuffer("");
                                String linha = reader.readLine();
                                if (linha != null) {
                                    textoCompleto.append(linha);
                                }
                                reader.close();
                                String text = textoCompleto.append("}").toString();
                                JSONObject obj = new JSONObject(text);
                                JSONArray arrayObj = obj.getJSONArray("Resultado");
                                // The delete and the inserts run in one transaction. If any row
                                // throws, endTransaction runs without setTransactionSuccessful and
                                // rolls back, so the old favourites stay and the attempt is
                                // retried.
                                conexao.beginTransaction();
                                try {
                                    conexao.delete("favoritos", null, null);
                                    // One ContentValues object is reused for all rows. Every row
                                    // puts the same two keys, so each insert carries only the
                                    // current row's values.
                                    ContentValues values = new ContentValues();
                                    long array_tamanho = arrayObj.length();
                                    int i = 0;
                                    // An empty Resultado array still commits the delete, so the
                                    // table ends up empty and the step counts as done.
                                    if (array_tamanho > 0) {
                                        while (i < array_tamanho) {
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            // Progress is zero-based: the first row reports
                                            // "Salvando 0 de N" and the last "Salvando N-1 de N".
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Favoritos." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String Tipo = json_data.get("tipo").toString();
                                            String ID = json_data.get("id_xtream").toString();
                                            // Rows with an empty tipo or id_xtream are skipped
                                            // without failing the step.
                                            if (Tipo.length() > 0 && ID.length() > 0) {
                                                values.put("tipo", Tipo);
                                                values.put("id_xtream", ID);
                                                conexao.insert("favoritos", null, values);
                                            }
                                            i++;
                                        }
                                    }
                                    conexao.setTransactionSuccessful();
                                    result = 1;
                                } finally {
                                    // Always ends the transaction, committing only when
                                    // setTransactionSuccessful was reached.
                                    conexao.endTransaction();
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        break;
                    }
                }
                if (result == 0) {
                    return 0;
                }
            }
            return 1;
        }
        /**
         * Series-details step. Unlike the steps that post a user or package, it sends no form
         * body, and it replaces serie_info with the returned details, skipping rows whose serie is
         * empty.
         */
        protected Integer CriarInfoSeries(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Informações de Séries.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE info_serie = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                BufferedReader reader=null;
                HttpURLConnection con = null;
                int result = 0;
                int tentativas = 0;
                while(tentativas < 10){
                    tentativas++;
                    if (result == 0) {
                        try {
                            String link = getString(R.string.DominioServidor) + "/ExibirInfoSeries.php";
                            URL url = new URL(link);
                            con= (HttpURLConnection) url.openConnection();
                            con.setReadTimeout(150000);
                            con.setConnectTimeout(15000);
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            // With doOutput set and nothing written, getResponseCode sends the
                            // POST with an empty body.
                            int responseCode=con.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                StringBuffer textoCompleto = new StringBuffer("");
                                String linha = reader.readLine();
                                if (linha != null) {
                                    textoCompleto.append(linha);
                                }
                                reader.close();
                                String text = textoCompleto.append("}").toString();
                                JSONObject obj = new JSONObject(text);
                                JSONArray arrayObj = obj.getJSONArray("Resultado");
                                conexao.beginTransaction();
                                try {
                                    conexao.delete("serie_info", null, null);
                                    ContentValues values = new ContentValues();
                                    long array_tamanho = arrayObj.length();
                                    int i = 0;
                                    if (array_tamanho > 0) {
                                        while (i < array_tamanho) {
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Informações de Séries." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String serie = json_data.get("serie").toString();
                                            String direcao = json_data.get("direcao").toString();
                                            String titulo_original = json_data.get("titulo_original").toString();
                                            String Nacionalidade = json_data.get("Nacionalidade").toString();
                                            String Emissora = json_data.get("Emissora").toString();
                                            String Sinopse = json_data.get("Sinopse").toString();
                                            String anolancamento = json_data.get("anolancamento").toString();
                                            String trailer = json_data.get("trailer").toString();

                                            // Only serie is required; the other seven fields may
                                            // be empty strings. A missing key throws and rolls
                                            // back the whole table.
                                            if (serie.length() > 0) {
                                                values.put("serie", serie);
                                                values.put("direcao", direcao);
                                                values.put("titulo_original", titulo_original);
                                                values.put("Nacionalidade", Nacionalidade);
                                                values.put("Emissora", Emissora);
                                                values.put("Sinopse", Sinopse);
                                                values.put("anolancamento", anolancamento);
                                                values.put("trailer", trailer);
                                                conexao.insert("serie_info", null, values);
                                            }
                                            i++;
                                        }
                                    }
                                    conexao.setTransactionSuccessful();
                                    result = 1;
                                } finally {
                                    conexao.endTransaction();
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        break;
                    }
                }
                if (result == 0) {
                    return 0;
                }
            }
            return 1;
        }
        /**
         * Featured-series step. It replaces novidade_serie with the non-empty serie names from
         * ExibirNovidadeSerie.php, with the same flag, retry and transaction rules as the other
         * steps.
         */
        protected Integer CriarSeriesDestaque(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Séries em Destaques.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE novidade_serie = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                BufferedReader reader=null;
                HttpURLConnection con = null;
                int result = 0;
                int tentativas = 0;
                while(tentativas < 10){
                    tentativas++;
                    if (result == 0) {
                        try {
                            String link = getString(R.string.DominioServidor) + "/ExibirNovidadeSerie.php";
                            URL url = new URL(link);
                            con= (HttpURLConnection) url.openConnection();
                            con.setReadTimeout(150000);
                            con.setConnectTimeout(15000);
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            int responseCode=con.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                StringBuffer textoCompleto = new StringBuffer("");
                                String linha = reader.readLine();
                                if (linha != null) {
                                    textoCompleto.append(linha);
                                }
                                reader.close();
                                String text = textoCompleto.append("}").toString();
                                JSONObject obj = new JSONObject(text);
                                JSONArray arrayObj = obj.getJSONArray("Resultado");
                                conexao.beginTransaction();
                                try {
                                    conexao.delete("novidade_serie", null, null);
                                    ContentValues values = new ContentValues();
                                    long array_tamanho = arrayObj.length();
                                    int i = 0;
                                    if (array_tamanho > 0) {
                                        while (i < array_tamanho) {
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Séries em Destaques." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String serie = json_data.get("serie").toString();
                                            // An empty name is skipped, so the table can end up
                                            // with fewer rows than the response.
                                            if (serie.length() > 0) {
                                                values.put("serie", serie);
                                                conexao.insert("novidade_serie", null, values);
                                            }
                                            i++;
                                        }
                                    }
                                    conexao.setTransactionSuccessful();
                                    result = 1;
                                } finally {
                                    conexao.endTransaction();
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        break;
                    }
                }
                if (result == 0) {
                    return 0;
                }
            }
            return 1;
        }
        /**
         * Featured-films step. It mirrors the featured-series step for novidade_filme and
         * ExibirNovidadeFilme.php, storing only non-empty film names.
         */
        protected Integer CriarFilmesDestaques(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Filmes em Destaques.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE novidade_filme = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                BufferedReader reader=null;
                HttpURLConnection con = null;
                int result = 0;
                int tentativas = 0;
                while(tentativas < 10){
                    tentativas++;
                    if (result == 0) {
                        try {
                            String link = getString(R.string.DominioServidor) + "/ExibirNovidadeFilme.php";
                            URL url = new URL(link);
                            con= (HttpURLConnection) url.openConnection();
                            con.setReadTimeout(150000);
                            con.setConnectTimeout(15000);
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            int responseCode=con.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                StringBuffer textoCompleto = new StringBuffer("");
                                String linha = reader.readLine();
                                if (linha != null) {
                                    textoCompleto.append(linha);
                                }
                                reader.close();
                                String text = textoCompleto.append("}").toString();
                                JSONObject obj = new JSONObject(text);
                                JSONArray arrayObj = obj.getJSONArray("Resultado");

                                conexao.beginTransaction();
                                try {
                                    conexao.delete("novidade_filme", null, null);
                                    ContentValues values = new ContentValues();
                                    long array_tamanho = arrayObj.length();
                                    int i = 0;
                                    if (array_tamanho > 0) {
                                        while (i < array_tamanho) {
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Filmes em Destaques." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String filme = json_data.get("filme").toString();
                                            if (filme.length() > 0) {
                                                values.put("filme", filme);
                                                conexao.insert("novidade_filme", null, values);
                                            }
                                            i++;
                                        }
                                    }
                                    conexao.setTransactionSuccessful();
                                    result = 1;
                                } finally {
                                    conexao.endTransaction();
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        break;
                    }
                }
                if (result == 0) {
                    return 0;
                }
            }
            return 1;
        }
        /**
         * Films step. It posts the stored pacote to AppFilmes.php and rebuilds the filmes table
         * from the returned catalogue.
         */
        protected Integer ExibirFilmes(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Filmes.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE criar_filmes = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery2 = "SELECT pacote FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();
                String pacote = cursor2.getString(cursor2.getColumnIndexOrThrow("pacote"));
                // A null or empty pacote, or the text "null", skips the request and the method
                // still returns 1, so doInBackground marks the step done without fetching
                // anything.
                if(pacote != null && !pacote.isEmpty() && !pacote.equals("null")) {
                    BufferedReader reader=null;
                    HttpURLConnection con = null;
                    int result = 0;
                    int tentativas = 0;
                    while(tentativas < 10){
                        tentativas++;
                        if (result == 0) {
                            try {
                                String link = getString(R.string.DominioServidor) + "/AppFilmes.php";
                                URL url = new URL(link);
                                JSONObject postDataParams = new JSONObject();
                                postDataParams.put("pacote", pacote);
                                con= (HttpURLConnection) url.openConnection();
                                con.setReadTimeout(150000);
                                con.setConnectTimeout(15000);
                                con.setRequestMethod("POST");
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));
                                writer.flush();
                                writer.close();
                                os.close();
                                int responseCode=con.getResponseCode();
                                if (responseCode == HttpsURLConnection.HTTP_OK) {
                                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer textoCompleto = new StringBuffer("");
                                    String linha = reader.readLine();
                                    if (linha != null) {
                                        textoCompleto.append(linha);
                                    }
                                    reader.close();
                                    String text = textoCompleto.append("}").toString();
                                    JSONObject obj = new JSONObject(text);
                                    JSONArray arrayObj = obj.getJSONArray("Resultado");

                                    conexao.beginTransaction();
                                    try {
                                        conexao.delete("filmes", null, null);
                                        ContentValues values = new ContentValues();
                                        long array_tamanho = arrayObj.length();
                                        int i = 0;
                                        if (array_tamanho > 0) {
                                            while (i < array_tamanho) {
                                                JSONObject json_data = (JSONObject) arrayObj.get(i);
                                                publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Filmes." + " (Salvando " + i + " de " + array_tamanho + ")");
                                                String NomeFilme = json_data.get("NomeFilme").toString();
                                                String Genero = json_data.get("Genero").toString();
                                                String imagem = json_data.get("imagem").toString();
                                                String print = json_data.get("print").toString();
                                                String tempo = json_data.get("tempo").toString();
                                                String id_xtream = json_data.get("id_xtream").toString();
                                                String direcao = json_data.get("direcao").toString();
                                                String titulo_original = json_data.get("titulo_original").toString();
                                                String Nacionalidade = json_data.get("Nacionalidade").toString();
                                                String Sinopse = json_data.get("Sinopse").toString();
                                                String anolancamento = json_data.get("anolancamento").toString();
                                                String trailer = json_data.get("trailer").toString();
                                                // A film needs a name, genre, image and id; print,
                                                // tempo and the descriptive fields may be empty.
                                                if (NomeFilme.length() > 0 && Genero.length() > 0 && imagem.length() > 0 && id_xtream.length() > 0) {
                                                    values.put("NomeFilme", NomeFilme);
                                                    values.put("Genero", Genero);
                                                    values.put("imagem", imagem);
                                                    values.put("print", print);
                                                    values.put("tempo", tempo);
                                                    values.put("id_xtream", id_xtream);
                                                    values.put("direcao", direcao);
                                                    values.put("titulo_original", titulo_original);
                                                    values.put("Nacionalidade", Nacionalidade);
                                                    values.put("Sinopse", Sinopse);
                                                    values.put("anolancamento", anolancamento);
                                                    values.put("trailer", trailer);
                                                    conexao.insert("filmes", null, values);
                                                }
                                                i++;
                                            }
                                        }
                                        conexao.setTransactionSuccessful();
                                        result = 1;
                                    } finally {
                                        conexao.endTransaction();
                                    }
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (con != null)
                                {
                                    con.disconnect();
                                }
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (result == 0) {
                        return 0;
                    }
                }
            }
            return 1;
        }
        /**
         * Series step. It posts pacote to AppSeries.php and rebuilds the series table, with the
         * same pacote and flag rules as the films step.
         */
        protected Integer ExibirSerie(int base_ativo, int numero_categoria) {
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Séries.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE criar_series = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery2 = "SELECT pacote FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();
                String pacote = cursor2.getString(cursor2.getColumnIndexOrThrow("pacote"));
                if(pacote != null && !pacote.isEmpty() && !pacote.equals("null")) {
                    BufferedReader reader=null;
                    HttpURLConnection con = null;
                    int result = 0;
                    int tentativas = 0;
                    while(tentativas < 10){
                        tentativas++;
                        if (result == 0) {
                            try {
                                String link = getString(R.string.DominioServidor) + "/AppSeries.php";
                                URL url = new URL(link);
                                JSONObject postDataParams = new JSONObject();
                                postDataParams.put("pacote", pacote);
                                con= (HttpURLConnection) url.openConnection();
                                con.setReadTimeout(150000);
                                con.setConnectTimeout(15000);
                                con.setRequestMethod("POST");
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));
                                writer.flush();
                                writer.close();
                                os.close();
                                int responseCode = con.getResponseCode();
                                if (responseCode == HttpsURLConnection.HTTP_OK) {
                                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer textoCompleto = new StringBuffer("");
                                    String linha = reader.readLine();
                                    if (linha != null) {
                                        textoCompleto.append(linha);
                                    }
                                    reader.close();
                                    String text = textoCompleto.append("}").toString();
                                    JSONObject obj = new JSONObject(text);
                                    JSONArray arrayObj = obj.getJSONArray("Resultado");

                                    conexao.beginTransaction();
                                    try {
                                        conexao.delete("series", null, null);
                                        ContentValues values = new ContentValues();
                                        long array_tamanho = arrayObj.length();
                                        int i = 0;
                                        // There is no length check before the loop; an empty array
                                        // still commits, leaving series empty and returning
                                        // success.
                                        while (i < array_tamanho) {
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Séries." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String NomeSerie = json_data.get("NomeSerie").toString();
                                            String Genero = json_data.get("Genero").toString();
                                            String imagem = json_data.get("imagem").toString();
                                            String print = json_data.get("print").toString();
                                            String tempo = json_data.get("tempo").toString();
                                            String id_xtream = json_data.get("id_xtream").toString();
                                            // Name, genre, image and id are required; print and
                                            // tempo may be empty.
                                            if (NomeSerie.length() > 0 && Genero.length() > 0 && imagem.length() > 0 && id_xtream.length() > 0) {
                                                values.put("NomeSerie", NomeSerie);
                                                values.put("Genero", Genero);
                                                values.put("imagem", imagem);
                                                values.put("print", print);
                                                values.put("tempo", tempo);
                                                values.put("id_xtream", id_xtream);
                                                conexao.insert("series", null, values);
                                            }
                                            i++;
                                        }
                                        conexao.setTransactionSuccessful();
                                        result = 1;
                                    } finally {
                                        conexao.endTransaction();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (con != null) {
                                    con.disconnect();
                                }
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (result == 0) {
                        return 0;
                    }
                }
            }
            return 1;
        }
        /**
         * Channel step. It posts pacote to AppCanal.php and rebuilds the canal table with id,
         * image, name, category and the epg value of each channel.
         */
        protected Integer ExibirCanal(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Canal.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE criar_canais = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery2 = "SELECT pacote FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();
                String pacote = cursor2.getString(cursor2.getColumnIndexOrThrow("pacote"));
                if(pacote != null && !pacote.isEmpty() && !pacote.equals("null")) {
                    BufferedReader reader=null;
                    HttpURLConnection con = null;
                    int result = 0;
                    int tentativas = 0;
                    while(tentativas < 10){
                        tentativas++;
                        if (result == 0) {
                            try {
                                String link = getString(R.string.DominioServidor) + "/AppCanal.php";
                                URL url = new URL(link);
                                JSONObject postDataParams = new JSONObject();
                                postDataParams.put("pacote", pacote);
                                con= (HttpURLConnection) url.openConnection();
                                con.setReadTimeout(150000);
                                con.setConnectTimeout(15000);
                                con.setRequestMethod("POST");
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));
                                writer.flush();
                                writer.close();
                                os.close();
                                int responseCode=con.getResponseCode();
                                if (responseCode == HttpsURLConnection.HTTP_OK) {
                                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer textoCompleto = new StringBuffer("");
                                    String linha = reader.readLine();
                                    if (linha != null) {
                                        textoCompleto.append(linha);
                                    }
                                    reader.close();
                                    String text = textoCompleto.append("}").toString();
                                    JSONObject obj = new JSONObject(text);
                                    JSONArray arrayObj = obj.getJSONArray("Resultado");

                                    conexao.beginTransaction();
                                    try {
                                        conexao.delete("canal", null, null);
                                        ContentValues values = new ContentValues();
                                        long array_tamanho = arrayObj.length();
                                        int i = 0;
                                        while (i < array_tamanho){
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Canal." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String id_xtream = json_data.get("id_xtream").toString();
                                            String imagem = json_data.get("imagem").toString();
                                            String nome = json_data.get("nome").toString();
                                            String categoria = json_data.get("categoria").toString();
                                            String epg = json_data.get("epg").toString();
                                            // Id, image and name are required; categoria and epg
                                            // may be empty.
                                            if(id_xtream.length() > 0 && imagem.length() > 0 && nome.length() > 0) {
                                                values.put("id_xtream", id_xtream);
                                                values.put("imagem", imagem);
                                                values.put("nome", nome);
                                                values.put("categoria", categoria);
                                                values.put("epg", epg);
                                                conexao.insert("canal", null, values);
                                            }
                                            i++;
                                        }
                                        conexao.setTransactionSuccessful();
                                        result = 1;
                                    } finally {
                                        conexao.endTransaction();
                                    }
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (con != null)
                                {
                                    con.disconnect();
                                }
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (result == 0) {
                        return 0;
                    }
                }
            }
            return 1;
        }
        /**
         * EPG step. It replaces epg_data with the programme entries from ExibirEPG.php.
         * doInBackground calls it only when base_ativo is 1, which requires epg_ativo = 1 at the
         * start of a full refresh.
         */
        protected Integer ExibirEPG(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Informações de EPG.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE epg = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                BufferedReader reader=null;
                HttpURLConnection con = null;
                int result = 0;
                int tentativas = 0;
                while(tentativas < 10){
                    tentativas++;
                    if (result == 0) {
                        try {
                            String link = getString(R.string.DominioServidor) + "/ExibirEPG.php";
                            URL url = new URL(link);
                            con= (HttpURLConnection) url.openConnection();
                            con.setReadTimeout(150000);
                            con.setConnectTimeout(15000);
                            con.setRequestMethod("POST");
                            con.setDoInput(true);
                            con.setDoOutput(true);
                            int responseCode=con.getResponseCode();
                            if (responseCode == HttpsURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                StringBuffer textoCompleto = new StringBuffer("");
                                String linha = reader.readLine();
                                if (linha != null) {
                                    textoCompleto.append(linha);
                                }
                                reader.close();
                                String text = textoCompleto.append("}").toString();
                                JSONObject obj = new JSONObject(text);
                                JSONArray arrayObj = obj.getJSONArray("Resultado");

                                conexao.beginTransaction();
                                try {
                                    conexao.delete("epg_data", null, null);
                                    ContentValues values = new ContentValues();
                                    long array_tamanho = arrayObj.length();
                                    int i = 0;
                                    if (array_tamanho > 0) {
                                        while (i < array_tamanho) {
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Informações de EPG." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String DataInicial = json_data.get("DataInicial").toString();
                                            String DataFinal = json_data.get("DataFinal").toString();
                                            String canal = json_data.get("canal").toString();
                                            String titulo = json_data.get("titulo").toString();
                                            String descricao = json_data.get("descricao").toString();
                                            String categoria = json_data.get("categoria").toString();
                                            String pais = json_data.get("pais").toString();
                                            String episodio = json_data.get("episodio").toString();
                                            // Start, end and channel are required; title,
                                            // description, category, country and episode may be
                                            // empty.
                                            if (DataInicial.length() > 0 && DataFinal.length() > 0 && canal.length() > 0) {
                                                values.put("DataInicial", DataInicial);
                                                values.put("DataFinal", DataFinal);
                                                values.put("canal", canal);
                                                values.put("titulo", titulo);
                                                values.put("descricao", descricao);
                                                values.put("categoria", categoria);
                                                values.put("pais", pais);
                                                values.put("episodio", episodio);
                                                conexao.insert("epg_data", null, values);
                                            }
                                            i++;
                                        }
                                    }
                                    conexao.setTransactionSuccessful();
                                    result = 1;
                                } finally {
                                    conexao.endTransaction();
                                }
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (con != null)
                            {
                                con.disconnect();
                            }
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        break;
                    }
                }
                if (result == 0) {
                    return 0;
                }
            }
            return 1;
        }
        /**
         * Radio step. It posts pacote to ExibirRadio.php and rebuilds the radio table, requiring
         * id, image and name for each row.
         */
        protected Integer ExibirRadio(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Rádios.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE criar_radios = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery2 = "SELECT pacote FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();
                String pacote = cursor2.getString(cursor2.getColumnIndexOrThrow("pacote"));
                if(pacote != null && !pacote.isEmpty() && !pacote.equals("null")) {
                    BufferedReader reader=null;
                    HttpURLConnection con = null;
                    int result = 0;
                    int tentativas = 0;
                    while(tentativas < 10){
                        tentativas++;
                        if (result == 0) {
                            try {
                                String link = getString(R.string.DominioServidor) + "/ExibirRadio.php";
                                URL url = new URL(link);
                                JSONObject postDataParams = new JSONObject();
                                postDataParams.put("pacote", pacote);
                                con= (HttpURLConnection) url.openConnection();
                                con.setReadTimeout(150000);
                                con.setConnectTimeout(15000);
                                con.setRequestMethod("POST");
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));
                                writer.flush();
                                writer.close();
                                os.close();
                                int responseCode=con.getResponseCode();
                                if (responseCode == HttpsURLConnection.HTTP_OK) {
                                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer textoCompleto = new StringBuffer("");
                                    String linha = reader.readLine();
                                    if (linha != null) {
                                        textoCompleto.append(linha);
                                    }
                                    reader.close();
                                    String text = textoCompleto.append("}").toString();
                                    JSONObject obj = new JSONObject(text);
                                    JSONArray arrayObj = obj.getJSONArray("Resultado");

                                    conexao.beginTransaction();
                                    try {
                                        conexao.delete("radio", null, null);
                                        ContentValues values = new ContentValues();
                                        long array_tamanho = arrayObj.length();
                                        int i = 0;
                                        while (i < array_tamanho){
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Rádios." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String id_xtream = json_data.get("id_xtream").toString();
                                            String imagem = json_data.get("imagem").toString();
                                            String nome = json_data.get("nome").toString();
                                            String categoria = json_data.get("categoria").toString();
                                            if(id_xtream.length() > 0 && imagem.length() > 0 && nome.length() > 0) {
                                                values.put("id_xtream", id_xtream);
                                                values.put("imagem", imagem);
                                                values.put("nome", nome);
                                                values.put("categoria", categoria);
                                                conexao.insert("radio", null, values);
                                            }
                                            i++;
                                        }
                                        conexao.setTransactionSuccessful();
                                        result = 1;
                                    } finally {
                                        conexao.endTransaction();
                                    }
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (con != null)
                                {
                                    con.disconnect();
                                }
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (result == 0) {
                        return 0;
                    }
                }
            }
            return 1;
        }
        /**
         * Watched-items step. It posts the stored user to ExibirAssistidos.php and replaces
         * assistidos_vod, stamping each row's ptree column with that user.
         */
        protected Integer ExibirAssistidos(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Assistidos.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE assistidos_vod = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery2 = "SELECT usuario FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();
                String usuario = cursor2.getString(cursor2.getColumnIndexOrThrow("usuario"));
                // The same empty-or-"null" rule as pacote applies to usuario; when it holds, the
                // step returns 1 without a request.
                if(usuario != null && !usuario.isEmpty() && !usuario.equals("null")) {
                    BufferedReader reader=null;
                    HttpURLConnection con = null;
                    int result = 0;
                    int tentativas = 0;
                    while(tentativas < 10){
                        tentativas++;
                        if (result == 0) {
                            try {
                                String link = getString(R.string.DominioServidor) + "/ExibirAssistidos.php";
                                URL url = new URL(link);
                                JSONObject postDataParams = new JSONObject();
                                postDataParams.put("usuario", usuario);
                                con= (HttpURLConnection) url.openConnection();
                                con.setReadTimeout(150000);
                                con.setConnectTimeout(15000);
                                con.setRequestMethod("POST");
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));
                                writer.flush();
                                writer.close();
                                os.close();
                                int responseCode=con.getResponseCode();
                                if (responseCode == HttpsURLConnection.HTTP_OK) {
                                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer textoCompleto = new StringBuffer("");
                                    String linha = reader.readLine();
                                    if (linha != null) {
                                        textoCompleto.append(linha);
                                    }
                                    reader.close();
                                    String text = textoCompleto.append("}").toString();
                                    JSONObject obj = new JSONObject(text);
                                    JSONArray arrayObj = obj.getJSONArray("Resultado");

                                    conexao.beginTransaction();
                                    try {
                                        conexao.delete("assistidos_vod", null, null);
                                        ContentValues values = new ContentValues();
                                        long array_tamanho = arrayObj.length();
                                        int i = 0;
                                        while (i < array_tamanho){
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Assistidos." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String id_xtream = json_data.get("id_xtream").toString();
                                            String tipo = json_data.get("tipo").toString();
                                            String date = json_data.get("date").toString();
                                            if(id_xtream.length() > 0 && tipo.length() > 0) {
                                                // The local user is written into every row, whatever
                                                // the response contains.
                                                values.put("ptree", usuario);
                                                values.put("id_xtream", id_xtream);
                                                values.put("tipo", tipo);
                                                values.put("date", date);
                                                conexao.insert("assistidos_vod", null, values);
                                            }
                                            i++;
                                        }
                                        conexao.setTransactionSuccessful();
                                        result = 1;
                                    } finally {
                                        conexao.endTransaction();
                                    }
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (con != null)
                                {
                                    con.disconnect();
                                }
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (result == 0) {
                        return 0;
                    }
                }
            }
            return 1;
        }
        /**
         * Watched-time step. It replaces tempo_assistido with id and seconds pairs for the stored
         * user from ExibirTempoAssistido.php.
         */
        protected Integer ExibirTempoAssistidos(int base_ativo, int numero_categoria){
            int total_categoria = numero_categoria + base_ativo;
            CatAtualizado++;
            changeMessage("Atualizando " + CatAtualizado + " de " + total_categoria + ": Informações de Assistidos.");
            String selectQueryVerificacao = "SELECT id FROM tabela_verificacao WHERE tempo_assistido = 1";
            Cursor cursorVerificacao = conexao.rawQuery(selectQueryVerificacao, null);
            if(cursorVerificacao.getCount() > 0) {
                String selectQuery2 = "SELECT usuario FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();
                String usuario = cursor2.getString(cursor2.getColumnIndexOrThrow("usuario"));
                if(usuario != null && !usuario.isEmpty() && !usuario.equals("null")) {
                    BufferedReader reader=null;
                    HttpURLConnection con = null;
                    int result = 0;
                    int tentativas = 0;
                    while(tentativas < 10){
                        tentativas++;
                        if (result == 0) {
                            try {
                                String link = getString(R.string.DominioServidor) + "/ExibirTempoAssistido.php";
                                URL url = new URL(link);
                                JSONObject postDataParams = new JSONObject();
                                postDataParams.put("usuario", usuario);
                                con= (HttpURLConnection) url.openConnection();
                                con.setReadTimeout(150000);
                                con.setConnectTimeout(15000);
                                con.setRequestMethod("POST");
                                con.setDoInput(true);
                                con.setDoOutput(true);
                                OutputStream os = con.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));
                                writer.flush();
                                writer.close();
                                os.close();
                                int responseCode=con.getResponseCode();
                                if (responseCode == HttpsURLConnection.HTTP_OK) {
                                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer textoCompleto = new StringBuffer("");
                                    String linha = reader.readLine();
                                    if (linha != null) {
                                        textoCompleto.append(linha);
                                    }
                                    reader.close();
                                    String text = textoCompleto.append("}").toString();
                                    JSONObject obj = new JSONObject(text);
                                    JSONArray arrayObj = obj.getJSONArray("Resultado");

                                    conexao.beginTransaction();
                                    try {
                                        conexao.delete("tempo_assistido", null, null);
                                        ContentValues values = new ContentValues();
                                        long array_tamanho = arrayObj.length();
                                        int i = 0;
                                        while (i < array_tamanho){
                                            JSONObject json_data = (JSONObject) arrayObj.get(i);
                                            publishProgress("Atualizando " + CatAtualizado + " de " + total_categoria + ": Informações de Assistidos." + " (Salvando " + i + " de " + array_tamanho + ")");
                                            String id_xtream = json_data.get("id_xtream").toString();
                                            String segundos = json_data.get("segundos").toString();
                                            // Both id and seconds must be non-empty; the seconds
                                            // value is stored as the text received.
                                            if(id_xtream.length() > 0 && segundos.length() > 0) {
                                                values.put("ptree", usuario);
                                                values.put("id_xtream", id_xtream);
                                                values.put("segundos", segundos);
                                                conexao.insert("tempo_assistido", null, values);
                                            }
                                            i++;
                                        }
                                        conexao.setTransactionSuccessful();
                                        result = 1;
                                    } finally {
                                        conexao.endTransaction();
                                    }
                                }
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                if (con != null)
                                {
                                    con.disconnect();
                                }
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            break;
                        }
                    }
                    if (result == 0) {
                        return 0;
                    }
                }
            }
            return 1;
        }
        /**
         * Posts the message to the UI thread, because the step methods call it from
         * doInBackground, where dialog updates are not allowed.
         */
        public void changeMessage(final String message){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.setMessage(message);
                }
            });
        }
        /**
         * Writes the next deadline in seconds and the base_atualizacao marker to dados row 1;
         * doInBackground calls it only after every step succeeded.
         */
        public void DataAtualSalvar(Long DataAtual, int Base){
            ContentValues values = new ContentValues();
            values.put("data_atualizacao", DataAtual);
            values.put("base_atualizacao", Base);
            String[] args = {String.valueOf(1)};
            conexao.update("dados", values, "id = ?", args);
        }
        @Override
        protected Integer doInBackground(String... params)
        {
            // Seconds since the epoch, in the same unit as data_atualizacao.
            Long data_atual = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo")).getTimeInMillis();
            Long tempo_em_segundos_atual = data_atual / 1000;

            String selectQuery = "SELECT data_atualizacao, base_atualizacao, epg_ativo FROM dados WHERE id = 1";
            Cursor cursor = conexao.rawQuery(selectQuery, null);
            cursor.moveToFirst();

            long data_atualiza_scr = cursor.getInt(cursor.getColumnIndexOrThrow("data_atualizacao"));
            // Steps run only when the deadline has passed; otherwise the method returns 1 at once
            // and the content is revealed.
            if(data_atualiza_scr < tempo_em_segundos_atual){
                // Makes sure tabela_verificacao has a row with every flag pending before any step
                // queries it.
                AtualizarBancoAtualizacao();

                int base_ativo = 0;
                // The next deadline is now plus 259,200 s (3 × 24 × 60 × 60); for example, now 400
                // gives 259,600.
                long data_salvar_atual_3_dia = tempo_em_segundos_atual + 3 * 24 * 60 * 60;
                // Eleven steps always run, and the EPG step is added when base_ativo is 1.
                int numero_categoria = 11;

                // A base_atualizacao of 1 marks a full refresh. EPG inclusion comes from
                // epg_ativo, base_atualizacao moves to 2, and eleven flags in tabela_verificacao
                // row 1 are reset to 1; controle_pais is not among them. On a restarted run
                // base_atualizacao is already 2, so base_ativo stays 0 and only flags still at 1
                // are fetched.
                if(cursor.getInt(cursor.getColumnIndexOrThrow("base_atualizacao")) == 1) {
                    base_ativo = cursor.getInt(cursor.getColumnIndexOrThrow("epg_ativo"));

                    ContentValues values = new ContentValues();
                    values.put("base_atualizacao", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("dados", values, "id = ?", args);

                    ContentValues values2 = new ContentValues();
                    values2.put("criar_series", 1);
                    values2.put("criar_filmes", 1);
                    values2.put("criar_canais", 1);
                    values2.put("criar_radios", 1);
                    values2.put("favoritos", 1);
                    values2.put("novidade_filme", 1);
                    values2.put("novidade_serie", 1);
                    values2.put("info_serie", 1);
                    values2.put("epg", 1);
                    values2.put("assistidos_vod", 1);
                    values2.put("tempo_assistido", 1);
                    String[] args2 = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values2, "id = ?", args2);
                }

                // Steps run in this fixed order, and each success sets its flag to 2 at once, so a
                // later failure does not undo it.
                int Controle_pais = CriarControlePais(base_ativo, numero_categoria);
                if(Controle_pais == 1){
                    ContentValues values = new ContentValues();
                    values.put("controle_pais", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Assistidos_vod = ExibirAssistidos(base_ativo, numero_categoria);
                if(Assistidos_vod == 1){
                    ContentValues values = new ContentValues();
                    values.put("assistidos_vod", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Tempo_Assistidos = ExibirTempoAssistidos(base_ativo, numero_categoria);
                if(Tempo_Assistidos == 1){
                    ContentValues values = new ContentValues();
                    values.put("tempo_assistido", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Exibir_Radio = ExibirRadio(base_ativo, numero_categoria);
                if(Exibir_Radio == 1){
                    ContentValues values = new ContentValues();
                    values.put("criar_radios", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                // Defaults to 1 so a run without EPG can still pass the final all-success test.
                int Exibir_EPG = 1;
                if(base_ativo == 1) {
                    Exibir_EPG = ExibirEPG(base_ativo, numero_categoria);
                    if(Exibir_EPG == 1){
                        ContentValues values = new ContentValues();
                        values.put("epg", 2);
                        String[] args = {String.valueOf(1)};
                        conexao.update("tabela_verificacao", values, "id = ?", args);
                    }
                }

                int Exibir_Canal = ExibirCanal(base_ativo, numero_categoria);
                if(Exibir_Canal == 1){
                    ContentValues values = new ContentValues();
                    values.put("criar_canais", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Criar_Favorito = CriarFavoritos(base_ativo, numero_categoria);
                if(Criar_Favorito == 1){
                    ContentValues values = new ContentValues();
                    values.put("favoritos", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Criar_InfoSerie = CriarInfoSeries(base_ativo, numero_categoria);
                if(Criar_InfoSerie == 1){
                    ContentValues values = new ContentValues();
                    values.put("info_serie", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Criar_Serie_Destaque = CriarSeriesDestaque(base_ativo, numero_categoria);
                if(Criar_Serie_Destaque == 1){
                    ContentValues values = new ContentValues();
                    values.put("novidade_serie", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Criar_Filmes_Destaque = CriarFilmesDestaques(base_ativo, numero_categoria);
                if(Criar_Filmes_Destaque == 1){
                    ContentValues values = new ContentValues();
                    values.put("novidade_filme", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Criar_Filmes = ExibirFilmes(base_ativo, numero_categoria);
                if(Criar_Filmes == 1){
                    ContentValues values = new ContentValues();
                    values.put("criar_filmes", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                int Criar_Series = ExibirSerie(base_ativo, numero_categoria);
                if(Criar_Series == 1){
                    ContentValues values = new ContentValues();
                    values.put("criar_series", 2);
                    String[] args = {String.valueOf(1)};
                    conexao.update("tabela_verificacao", values, "id = ?", args);
                }

                // All twelve results must be 1. Then the deadline moves three days ahead and
                // base_atualizacao returns to 1, so the next expiry performs a full refresh again.
                if (Criar_Series == 1 && Criar_Filmes == 1 && Criar_Filmes_Destaque == 1 && Criar_Serie_Destaque == 1 && Criar_InfoSerie == 1 && Criar_Favorito == 1 && Exibir_Canal == 1 && Exibir_EPG == 1 && Tempo_Assistidos == 1 && Assistidos_vod == 1 && Exibir_Radio == 1 && Controle_pais == 1) {
                    DataAtualSalvar(data_salvar_atual_3_dia, 1);
                } else {
                    // Any failure returns 0 without touching the deadline. onPostExecute then
                    // starts a new task, which skips the flags already at 2.
                    return 0;
                }
            }
            // Also reached when the deadline had not yet passed.
            return 1;
        }
        /**
         * Inserts a single row with all twelve flags set to 1 when tabela_verificacao is empty.
         * The updates elsewhere target id = 1, so they depend on this row getting that id.
         */
        public void AtualizarBancoAtualizacao(){
            Cursor cursor_aux = conexao.rawQuery("SELECT COUNT(*) FROM tabela_verificacao", null);
            if (cursor_aux != null) {
                cursor_aux.moveToFirst();
                int count = cursor_aux.getInt(0);
                cursor_aux.close();
                // A non-empty table is left as it is, so its flags keep their values between runs.
                if (count == 0) {
                    ContentValues values = new ContentValues();
                    values.put("criar_series", 1);
                    values.put("criar_filmes", 1);
                    values.put("criar_canais", 1);
                    values.put("criar_radios", 1);
                    values.put("favoritos", 1);
                    values.put("novidade_filme", 1);
                    values.put("novidade_serie", 1);
                    values.put("info_serie", 1);
                    values.put("epg", 1);

                    values.put("tempo_assistido", 1);
                    values.put("assistidos_vod", 1);
                    values.put("controle_pais", 1);
                    conexao.insert("tabela_verificacao", null, values);
                }
            }
        }
        @Override
        protected void onPostExecute(Integer Sucesso)
        {
            pDialog.dismiss();
            // A failed run starts another task with the retry message; it repeats for as long as
            // runs keep failing.
            if(Sucesso == 0){
                TarefaCarregamentoPrincipal asyncTask = new TarefaCarregamentoPrincipal(1);
                asyncTask.execute("");
            } else {
                // On success the version check starts, then the same reveal, package filtering and
                // fragment choice as the runnable's cached path follow.
                ExibirMensagemAtualizacao();

                getSupportActionBar().show();
                frame_container = findViewById(R.id.frame_container);
                frame_container.setVisibility(View.VISIBLE);
                navigation = findViewById(R.id.navigation);
                navigation.setVisibility(View.VISIBLE);

                // Reads pacote on the UI thread; conexao is still open here because only the code
                // after this closes it.
                String selectQuery2 = "SELECT pacote FROM dados WHERE id = 1";
                Cursor cursor2 = conexao.rawQuery(selectQuery2, null);
                cursor2.moveToFirst();

                String Pacote = cursor2.getString(cursor2.getColumnIndexOrThrow("pacote"));
                cursor2.close();
                if (Pacote.equals("[SDeHD]") || Pacote.equals("[Canais]") || Pacote.equals("[CanaisSemAdultos]") || Pacote.equals("[CanaisBBB]")|| Pacote.equals("[SD]") || Pacote.equals("[HD]") || Pacote.equals("[SDeHDSemAdultos]") || Pacote.equals("[SDSemAdultos]") || Pacote.equals("[HDSemAdultos]") || Pacote.equals("[CanaisHDeFULLSemAdultos]") || Pacote.equals("[CanaisFULL]") || Pacote.equals("[CanaisHDeFULL]")) {
                    navigation.findViewById(R.id.navigation_filmes).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_series).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    if(STATUS_FRAGMENT == 0) {
                        loadFragment(new CanaisFragment(), "TV_FRAGMENT");
                        CanaisFragment fragment_Aux = (CanaisFragment) getSupportFragmentManager().findFragmentByTag("TV_FRAGMENT");
                        if (fragment_Aux == null) {
                            loadFragment(new CanaisFragment(), "TV_FRAGMENT");
                        }
                    }
                } else if (Pacote.equals("[OndemandSemAdultos]") || Pacote.equals("[Ondemand]")) {
                    navigation.findViewById(R.id.navigation_tv).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    if(STATUS_FRAGMENT == 0) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                        if (fragment_Aux == null) {
                            loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        }
                    }
                } else if (Pacote.equals("[CanaiseFilmes]") || Pacote.equals("[CanaiseFilmes2019]") || Pacote.equals("[CanaiseFilmesSemAdultos]") || Pacote.equals("[CanaiseFilmes2019SemAdultos]")) {
                    navigation.findViewById(R.id.navigation_series).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    FilmesFragment fragment_Aux2 = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                    }
                } else if (Pacote.equals("[Filmes]") || Pacote.equals("[FilmesSemAdultos]")) {
                    navigation.findViewById(R.id.navigation_series).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_tv).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    FilmesFragment fragment_Aux2 = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                    }
                } else if (Pacote.equals("[Series]")) {
                    navigation.findViewById(R.id.navigation_filmes).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_tv).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    SeriesFragment fragment_Aux2 = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
                    }
                } else if (Pacote.equals("[CanaiseSeries]") || Pacote.equals("[CanaiseSéries2019]")) {
                    navigation.findViewById(R.id.navigation_filmes).setVisibility(View.GONE);
                    navigation.findViewById(R.id.navigation_radio).setVisibility(View.GONE);
                    SeriesFragment fragment_Aux2 = (SeriesFragment) getSupportFragmentManager().findFragmentByTag("SERIE_FRAGMENT");
                    if (fragment_Aux2 == null) {
                        loadFragment(new SeriesFragment(), "SERIE_FRAGMENT");
                    }
                } else {
                    if(STATUS_FRAGMENT == 0) {
                        loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        FilmesFragment fragment_Aux = (FilmesFragment) getSupportFragmentManager().findFragmentByTag("FILME_FRAGMENT");
                        if (fragment_Aux == null) {
                            loadFragment(new FilmesFragment(), "FILME_FRAGMENT");
                        }
                    }
                }
                BottomNavigationView navigation = findViewById(R.id.navigation);
                navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
                // Closes the shared connection after the reveal, as the runnable does.
                conexao.close();
            }
        }
    }
    /**
     * Downloads a file into external storage under a horizontal progress dialog and, when it
     * succeeds, hands it to the system viewer for installation.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private String fileName;
        private String folder;
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Content length in bytes, used as the denominator of the progress percentage.
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                DateFormat formateador = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                String currentDateTimeString = formateador.format(new Date());
                // The file name is the last segment of the URL path, prefixed with a
                // yyyy.MM.dd.HH.mm.ss time stamp and an underscore, so downloads made in different
                // seconds get different names.
                fileName = f_url[0].substring(f_url[0].lastIndexOf('/') + 1, f_url[0].length());
                fileName = currentDateTimeString + "_" + fileName;
                // Saved under an Atualizacao folder at the root of external storage; the folder is
                // created when missing.
                folder = Environment.getExternalStorageDirectory() + File.separator + "Atualizacao/";
                File directory = new File(folder);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                OutputStream output = new FileOutputStream(folder + fileName);
                byte[] data = new byte[1024];
                long total = 0;
                int count = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percentage = bytes so far × 100 / length; for example, 524,288 of 2,097,152
                    // bytes gives 25.
                    publishProgress(""+(int)((total*100)/fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Erro: ", e.getMessage());
                // Any exception returns the sentinel "ERRO" instead of a path.
                return "ERRO";
            }
            return folder + fileName;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress values arrive as strings and are parsed back to integers for the dialog.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
        @Override
        protected void onPostExecute(String resp) {
            progressDialog.dismiss();
            // The sentinel shows a long toast and starts no installer.
            if (resp.equals("ERRO")) {
                Toast.makeText(getApplicationContext(), getString(R.string.ErroAtualizarApp), Toast.LENGTH_LONG).show();
            } else {
                File file = new File(resp);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(MainActivity.this, "meltetor.iptv.in.meltetor.provider", file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setData(uri);
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } else {
                    // Older versions accept a file URI with the APK MIME type; the new-task flag
                    // starts the installer in its own task.
                    uri = Uri.fromFile(file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                }
            }
        }
    }
    /**
     * Compares the stored versao_app with the version reported by versao.php and returns 1 when
     * they differ. ExibirMensagemAtualizacao supplies the onPostExecute that reacts to the result.
     */
    private class VerificarVersaoAPP extends AsyncTask<Integer,Void,Integer> {
        private String versao_app;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread inside execute(), before the background work starts. conexao
            // must be open at that moment, and both reveal paths call ExibirMensagemAtualizacao
            // before they close it.
            String selectQuery = "SELECT versao_app FROM dados WHERE id = 1";
            Cursor cursor = conexao.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            versao_app = cursor.getString(cursor.getColumnIndexOrThrow("versao_app"));
            cursor.close();
        }
        protected Integer ConsultarVersaoServidor() {
            BufferedReader reader=null;
            HttpURLConnection con = null;
            // Up to ten attempts; an exception or a non-200 response moves on to the next attempt.
            for (int i = 0; i < 10; i++) {
                try {
                    String link = getString(R.string.DominioServidor) + "/versao.php";
                    URL url = new URL(link);
                    con= (HttpURLConnection) url.openConnection();
                    con.setReadTimeout(150000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    int responseCode=con.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer textoCompleto = new StringBuffer("");
                        String linha = reader.readLine();
                        if (linha != null) {
                            textoCompleto.append(linha);
                        }
                        reader.close();
                        // Same first-line-plus-brace parsing as the other requests.
                        String text = textoCompleto.append("}").toString();
                        JSONObject obj = new JSONObject(text);
                        String versao = obj.get("versao").toString();

                        // Compared as strings, so any difference, including an older server
                        // version, returns 1.
                        if(!versao.equals(versao_app)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                finally {
                    if (con != null)
                    {
                        con.disconnect();
                    }
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Ten failed attempts return 0, which shows no update dialog.
            return 0;
        }
        @Override
        public Integer doInBackground(Integer... params) {
            // Ignores its parameters; the comparison depends only on versao_app and the server
            // response.
            return ConsultarVersaoServidor();
        }
    }
}
