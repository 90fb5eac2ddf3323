/*
 * Settings screen that mirrors the row with id 1 of the player table, plus the epg_ativo flag of
 * row 1 in dados, onto list and switch preferences. onCreate opens one writable connection and
 * reads the stored values into the int fields. It then selects the matching entry of each
 * preference and attaches listeners that write every change straight back to the database. The
 * player cursor stays open for the screen's whole life because the player listeners check its row
 * count to choose between updating row 1 and inserting a new row. onDestroy closes that cursor and
 * the connection.
 */
package meltetor.iptv.in.meltetor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import meltetor.iptv.in.meltetor.app.AppCompatPreferenceActivity;
import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

public class  Configuracoes extends AppCompatPreferenceActivity {

    /**
     * Shared by onCreate, every preference listener and onDestroy, so it must stay open until the
     * screen is destroyed.
     */
    private SQLiteDatabase conexao;
    private DadosOpenHelper dadosOpenHelper;
    /**
     * Kept open after onCreate because the listeners read its getCount to decide between update
     * and insert.
     */
    private Cursor resultadoPlayer;
    /**
     * These starting values are used only when player has no row with id 1. Through the mapping
     * below, padraoHW 0 selects list index 0 and padraoHW_stream -1 selects index 1.
     */
    private int padraoHW = 0;
    private int padraoHW_stream = -1;
    /**
     * List index derived from padraoHW. onCreate always overwrites this starting value before it
     * is used.
     */
    private int SetarPadrao = 0;
    private int SetarPadrao_2 = 2;
    private int passamentoAutomatico = 0;
    /**
     * Defaults to 1, so the TV switch shows as on when no player row exists yet.
     */
    private int android_tv = 1;
    private int espelhamento = 0;
    private int inicializacao = 0;
    private int epg_ativo = 0;
    private int player_padrao = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The preference tree must be inflated before any findPreference call below can find its
        // keys.
        addPreferencesFromResource(R.xml.configuracoes);

        // Must run before the rawQuery below, which uses the connection it opens.
        criarConexao();

        //BACK TOOLBAR
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //SELECT ID E QUANTIDADE DE ID's
        resultadoPlayer = conexao.rawQuery("SELECT hw, hw_stream, passamento, inicializacao, android_tv, espelhamento, player_padrao FROM player WHERE id = '1'", null);


        // When the row is missing the fields keep their defaults, and each listener later takes
        // its insert branch.
        if (resultadoPlayer.getCount() > 0) {

            resultadoPlayer.moveToFirst();
            padraoHW = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("hw"));
            padraoHW_stream = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("hw_stream"));
            passamentoAutomatico = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("passamento"));
            inicializacao = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("inicializacao"));
            android_tv = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("android_tv"));
            espelhamento = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("espelhamento"));
            player_padrao = resultadoPlayer.getInt(resultadoPlayer.getColumnIndexOrThrow("player_padrao"));

        }

        //Definir Player Padrão

        final ListPreference definirplayerPadrao = (ListPreference) findPreference("definirPlayerPadrao");

        //SELECIONAR POSIÇÃO LISTA ATUAL
        definirplayerPadrao.setValueIndex(player_padrao);

        // The stored player_padrao is used directly as the list position, so a stored 2 selects
        // the third entry.
        if (definirplayerPadrao != null) {
            definirplayerPadrao.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    // The count was taken when the screen opened. If a row existed then, only
                    // column player_padrao of row id 1 is updated. Otherwise a new row holding
                    // just this column is inserted.
                    if (resultadoPlayer.getCount() > 0) {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        // The selected entry's value is stored in string form, and the next
                        // onCreate reads it back with getInt and uses it as the list index.
                        valores.put("player_padrao", "" + novovalor);
                        String[] args = new String[]{String.valueOf(1)};
                        //UPDATE ID VALOR
                        conexao.update("player", valores, "id = ?", args);
                    } else {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("player_padrao", "" + novovalor);
                        conexao.insert("player", null, valores);

                        // Starting this same screen with CLEAR_TOP recreates it, so onCreate
                        // queries again and sees the newly inserted row.
                        Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }

                    // Returning true lets the preference keep and show the newly chosen value.
                    return true;
                }

            });
        }

        //Espelhamento

        final ListPreference espelhamento1 = (ListPreference) findPreference("espelhamento");

        //SELECIONAR POSIÇÃO LISTA ATUAL
        espelhamento1.setValueIndex(espelhamento);

        // Like the player list, the stored espelhamento number is the list position, so 0 selects
        // the first entry.
        if (espelhamento1 != null) {
            espelhamento1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    // Same update-or-insert choice as the player list, but it writes the
                    // espelhamento column.
                    if (resultadoPlayer.getCount() > 0) {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("espelhamento", "" + novovalor);
                        String[] args = new String[]{String.valueOf(1)};
                        //UPDATE ID VALOR
                        conexao.update("player", valores, "id = ?", args);
                    } else {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("espelhamento", "" + novovalor);
                        conexao.insert("player", null, valores);

                        Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }

                    return true;
                }

            });
        }

        //Aceleração por HW Stream

        if (padraoHW_stream==-1) {
            // Maps the stored hw_stream to a list position: -1 gives 1, 1 gives 2, 2 gives 3, and
            // 0 or any other value gives 0. For example, the default -1 selects the second entry.
            SetarPadrao_2 = 1;
        } else if (padraoHW_stream==1) {
            SetarPadrao_2 = 2;
        } else if (padraoHW_stream==2) {
            SetarPadrao_2 = 3;
        } else {
            SetarPadrao_2 = 0;
        }

        final ListPreference aceleracaoHWStream = (ListPreference) findPreference("aceleracao_hard_stream");

        //SELECIONAR POSIÇÃO LISTA ATUAL
        aceleracaoHWStream.setValueIndex(SetarPadrao_2);

        // The listener stores the chosen entry's value, not its position, so the next onCreate
        // passes that value through the mapping above. If the stored value is 2, the list opens on
        // index 3.
        if (aceleracaoHWStream != null) {
            aceleracaoHWStream.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    if (resultadoPlayer.getCount() > 0) {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        // The string form of the new value goes into hw_stream of row 1, or into a
                        // freshly inserted row.
                        valores.put("hw_stream", "" + novovalor);
                        String[] args = new String[]{String.valueOf(1)};
                        //UPDATE ID VALOR
                        conexao.update("player", valores, "id = ?", args);
                    } else {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("hw_stream", "" + novovalor);
                        conexao.insert("player", null, valores);

                        Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }

                    return true;
                }

            });
        }

        //Aceleração hardware
        if (padraoHW==-1) {
            // Same mapping for the decoder setting: hw -1 gives index 1, 1 gives 2, 2 gives 3, and
            // anything else gives 0.
            SetarPadrao = 1;
        } else if (padraoHW==1) {
            SetarPadrao = 2;
        } else if (padraoHW==2) {
            SetarPadrao = 3;
        } else {
            SetarPadrao = 0;
        }

        final ListPreference aceleracaoHW = (ListPreference) findPreference("aceleracao_hard");

        //SELECIONAR POSIÇÃO LISTA ATUAL
        aceleracaoHW.setValueIndex(SetarPadrao);

        // Writes the hw column with the same update-or-insert choice as the stream list.
        if (aceleracaoHW != null) {
            aceleracaoHW.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    if (resultadoPlayer.getCount() > 0) {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("hw", "" + novovalor);
                        String[] args = new String[]{String.valueOf(1)};
                        //UPDATE ID VALOR
                        conexao.update("player", valores, "id = ?", args);
                    } else {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("hw", "" + novovalor);
                        conexao.insert("player", null, valores);

                        Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    }

                    return true;
                }

            });
        }

        //Passamento Automatico

        //SELECIONA A POSIÇÃO ATUAL DA PREFERENCE
        final SwitchPreference passamentoautomatico = (SwitchPreference) findPreference("passamentoautomatico");

        // Any nonzero stored value, not only 1, turns the switch on.
        if (passamentoAutomatico==0) {
            passamentoautomatico.setChecked(false);
        } else {
            passamentoautomatico.setChecked(true);
        }

        if (passamentoautomatico != null) {
            passamentoautomatico.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                        // SwitchPreference passes the new checked state as a Boolean.
                        boolean ativado = (Boolean) novovalor;

                        if (ativado) {

                            if (resultadoPlayer.getCount() > 0) {

                                ContentValues valores = new ContentValues();
                                // Stored as the string 1 or 0, which the next onCreate reads back
                                // as an int through getInt.
                                valores.put("passamento", "1");

                                //UPDATE
                                String[] args = new String[]{String.valueOf(1)};
                                conexao.update("player", valores, "id = ?", args);

                            } else {

                                //POPULAR BANCO
                                ContentValues valores = new ContentValues();
                                valores.put("passamento", "1");
                                conexao.insert("player", null, valores);

                                // After an insert the screen restarts, so the recreated cursor now
                                // counts the row and later toggles take the update branch.
                                Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);

                            }

                        } else {

                            if (resultadoPlayer.getCount() > 0) {

                                ContentValues valores = new ContentValues();
                                valores.put("passamento", "0");

                                //UPDATE
                                String[] args = new String[]{String.valueOf(1)};
                                conexao.update("player", valores, "id = ?", args);

                            } else {

                                //POPULAR BANCO
                                ContentValues valores = new ContentValues();
                                valores.put("passamento", "0");
                                conexao.insert("player", null, valores);

                                Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);

                            }

                        }

                    return true;
                }

            });
        }

        //Inicialização rápida Automática

        //SELECIONA A POSIÇÃO ATUAL DA PREFERENCE
        final SwitchPreference inicializacaoautomatica = (SwitchPreference) findPreference("inicializacaoautomatica");
        // This is the same inicializacao column of player row 1 that the boot receiver reads to
        // decide whether to launch the app.
        if (inicializacao==0) {
            inicializacaoautomatica.setChecked(false);
        } else {
            inicializacaoautomatica.setChecked(true);
        }

        if (inicializacaoautomatica != null) {
            inicializacaoautomatica.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    // Each direction repeats the update-or-insert choice, writing the string 1 or
                    // 0.
                    boolean ativado = (Boolean) novovalor;

                    if (ativado) {

                        if (resultadoPlayer.getCount() > 0) {

                            ContentValues valores = new ContentValues();
                            valores.put("inicializacao", "1");

                            //UPDATE
                            String[] args = new String[]{String.valueOf(1)};
                            conexao.update("player", valores, "id = ?", args);

                        } else {

                            //POPULAR BANCO
                            ContentValues valores = new ContentValues();
                            valores.put("inicializacao", "1");
                            conexao.insert("player", null, valores);

                            Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);

                        }

                    } else {

                        if (resultadoPlayer.getCount() > 0) {

                            ContentValues valores = new ContentValues();
                            valores.put("inicializacao", "0");

                            //UPDATE
                            String[] args = new String[]{String.valueOf(1)};
                            conexao.update("player", valores, "id = ?", args);

                        } else {

                            //POPULAR BANCO
                            ContentValues valores = new ContentValues();
                            valores.put("inicializacao", "0");
                            conexao.insert("player", null, valores);

                            Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);

                        }

                    }

                    return true;
                }

            });
        }

        //EPG ATIVO

        final SwitchPreference epgAtivo = (SwitchPreference) findPreference("EPGAtivo");

        //SELECT ID EPG
        final Cursor resultadoDadosEPG = conexao.rawQuery("SELECT epg_ativo FROM dados WHERE id = '1'", null);
        // epg_ativo stays 0, so the switch stays off, when dados has no row with id 1. This cursor
        // is closed at once because no listener needs it.
        if (resultadoDadosEPG.getCount() > 0) {
            resultadoDadosEPG.moveToFirst();
            epg_ativo = resultadoDadosEPG.getInt(resultadoDadosEPG.getColumnIndexOrThrow("epg_ativo"));
        }
        resultadoDadosEPG.close();
        if (epg_ativo==0) {
            epgAtivo.setChecked(false);
        } else {
            epgAtivo.setChecked(true);
        }

        if (epgAtivo != null) {
            epgAtivo.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    boolean ativado = (Boolean) novovalor;

                    // The EPG switch always updates row id 1 of dados and has no insert branch, so
                    // it does not depend on resultadoPlayer.
                    if (ativado) {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("epg_ativo", "1");

                        //UPDATE
                        String[] args = new String[]{String.valueOf(1)};
                        conexao.update("dados", valores, "id = ?", args);

                    } else {

                        //POPULAR BANCO
                        ContentValues valores = new ContentValues();
                        valores.put("epg_ativo", "0");

                        //UPDATE
                        String[] args = new String[]{String.valueOf(1)};
                        conexao.update("dados", valores, "id = ?", args);

                    }

                    return true;
                }

            });
        }

        //Android TV

        //SELECIONA A POSIÇÃO ATUAL DA PREFERENCE
        final SwitchPreference modoTV = (SwitchPreference) findPreference("modotv");
        // With the default of 1, the switch is on when the player row is missing.
        if (android_tv==0) {
            modoTV.setChecked(false);
        } else {
            modoTV.setChecked(true);
        }

        if (modoTV != null) {
            modoTV.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preferencia, Object novovalor) {

                    boolean ativado = (Boolean) novovalor;

                    if (ativado) {

                        // Writes android_tv with the same update-or-insert choice as the other
                        // player switches.
                        if (resultadoPlayer.getCount() > 0) {

                            ContentValues valores = new ContentValues();
                            valores.put("android_tv", "1");

                            //UPDATE
                            String[] args = new String[]{String.valueOf(1)};
                            conexao.update("player", valores, "id = ?", args);

                        } else {

                            //POPULAR BANCO
                            ContentValues valores = new ContentValues();
                            valores.put("android_tv", "1");
                            conexao.insert("player", null, valores);

                            Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);

                        }

                    } else {

                        if (resultadoPlayer.getCount() > 0) {

                            ContentValues valores = new ContentValues();
                            valores.put("android_tv", "0");

                            //UPDATE
                            String[] args = new String[]{String.valueOf(1)};
                            conexao.update("player", valores, "id = ?", args);

                        } else {

                            //POPULAR BANCO
                            ContentValues valores = new ContentValues();
                            valores.put("android_tv", "0");
                            conexao.insert("player", null, valores);

                            Intent it = new Intent(Configuracoes.this, Configuracoes.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);

                        }

                    }

                    return true;
                }

            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed here rather than after reading, because the listeners consult its
        // count until the screen goes away.
        resultadoPlayer.close();
        conexao.close();
    }

    //CRIAR BANCO
    private void criarConexao() {
        try {
            dadosOpenHelper = new DadosOpenHelper(this);
            conexao = dadosOpenHelper.getWritableDatabase();
        } catch(SQLException ex) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Erro");
            dlg.setMessage(ex.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar up arrow enabled in onCreate, goes back the same
        // way as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
