/*
 * Screen for changing the parental-control password stored in row id 1 of the dados table. On Save
 * it reads the stored password and user, then checks the typed current password and that both new
 * entries match. A dialog shows the outcome, and only the success dialog's OK button commits. That
 * button starts a background POST of the user and new password to the server, writes the password
 * locally, and returns to ControlePais. The connection opened in onCreate serves the click handler
 * and is closed in onDestroy.
 */
package meltetor.iptv.in.meltetor;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class ControleAlterarSenha extends AppCompatActivity {

    private SQLiteDatabase conexao;
    private DadosOpenHelper dadosOpenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.alterar_senha_controle);

        setTitle( getString(R.string.AlterarSenha) );

        criarConexao();

        final EditText mSenhaAtual = findViewById(R.id.SenhaAtual);
        final EditText mNewSenha = findViewById(R.id.NewSenha);
        final EditText mConfirmarNewSenha = findViewById(R.id.ConfirmarNewSenha);
        Button botaoSalvar = findViewById(R.id.IDBotaoSolicitarVOD);
        botaoSalvar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //SELECT senha-controle-pais
                Cursor resultadoDadosLogin = conexao.rawQuery("SELECT usuario, senha_controle_pais FROM dados WHERE id = '1'", null);
                // Row 1 is read on every click, so the check uses the password as currently
                // stored, not as it was when the screen opened.
                resultadoDadosLogin.moveToFirst();
                String senha_controle_pais = resultadoDadosLogin.getString(resultadoDadosLogin.getColumnIndexOrThrow("senha_controle_pais"));
                String usuarioOnline = resultadoDadosLogin.getString(resultadoDadosLogin.getColumnIndexOrThrow("usuario"));
                resultadoDadosLogin.close();

                //transform senha
                final String senhaAtual = mSenhaAtual.getText().toString();
                final String newSenha = mNewSenha.getText().toString();
                final String confirmarNewSenha = mConfirmarNewSenha.getText().toString();

                // Exact, case-sensitive comparison with the stored password. A mismatch only shows
                // a dialog and changes nothing.
                if (!senhaAtual.equals(senha_controle_pais)) {

                    //DIALOG

                    AlertDialog.Builder dlg = new AlertDialog.Builder(ControleAlterarSenha.this);
                    dlg.setTitle( getString(R.string.Atencao) );
                    dlg.setMessage( getString(R.string.SenhaAtualInvalida) );
                    dlg.setNeutralButton("OK", null);
                    dlg.show();

                } else if (!newSenha.equals(confirmarNewSenha)) {

                    //DIALOG

                    AlertDialog.Builder dlg = new AlertDialog.Builder(ControleAlterarSenha.this);
                    dlg.setTitle( getString(R.string.Atencao) );
                    dlg.setMessage( getString(R.string.Senhasnaocoincidem) );
                    dlg.setNeutralButton("OK", null);
                    dlg.show();

                } else {

                    //DIALOG

                    AlertDialog.Builder dlg = new AlertDialog.Builder(ControleAlterarSenha.this);
                    // Success is announced before anything is saved. The save runs when OK is
                    // pressed.
                    dlg.setTitle( getString(R.string.Sucesso) );
                    dlg.setMessage( getString(R.string.SenhaAlteradaSucesso) );
                    dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                            // The upload runs on a background thread. The local update below does
                            // not wait for it or depend on its result.
                            new SalvarAlterarSenha().execute(usuarioOnline,newSenha);

                            //POPULAR BANCO
                            ContentValues valores = new ContentValues();
                            valores.put("senha_controle_pais", newSenha);

                            //UPDATE ID VALOR
                            String[] args = new String[]{String.valueOf(1)};
                            conexao.update("dados", valores, "id = ?", args);

                            // This screen finishes, then ControlePais is started with CLEAR_TOP,
                            // so an existing ControlePais is brought forward with the screens
                            // above it removed.
                            finish();

                            Intent it = new Intent(ControleAlterarSenha.this, ControlePais.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);

                        }
                    });
                    // Not cancelable, so back or outside taps cannot close the dialog without the
                    // OK action running.
                    dlg.setCancelable(false);
                    dlg.show();

                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    //ENVIA A NOVA SENHA DO CONTROLE DOS PAIS AO SERVIDOR (ATÉ 10 TENTATIVAS)
    private class SalvarAlterarSenha extends AsyncTask<Object, Void, Integer> {
        @Override
        public Integer doInBackground(Object... params) {
            // contar counts attempts. resultado stays 0 until a request gets HTTP 200.
            int contar = 0;
            int resultado = 0;

            String usuario = (String) params[0];
            String senha = (String) params[1];

            HttpURLConnection urlConnection = null;
            // Up to 10 attempts, one right after another with no pause.
            while ((contar < 10) && (resultado == 0)) {
                contar++;

                try {
                    //URL
                    String dominioServidor = getString(R.string.DominioServidor);
                    String urlComPath = dominioServidor + "/AtualizarSenhaControle.php";
                    URL url = new URL(urlComPath);

                    //Montar dados enviar por post
                    JSONObject postDataParams = new JSONObject();
                    postDataParams.put("UsuarioOnline", usuario);
                    postDataParams.put("Senha", senha);

                    //Abrir conexão com o servidor
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Each attempt may wait up to 15 seconds to connect and 150 seconds for a
                    // response.
                    urlConnection.setReadTimeout(150000 /* milliseconds */);
                    urlConnection.setConnectTimeout(15000 /* milliseconds */);
                    urlConnection.setRequestMethod("POST");

                    //Autorizar enviar dados
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    //Enviar dados
                    writer.write(getPostDataString(postDataParams));
                    writer.flush();
                    writer.close();
                    os.close();

                    //Conectar
                    int HttpResult = urlConnection.getResponseCode();
                    // Any other status leaves resultado at 0, so the loop tries again.
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        resultado = 1;
                        return resultado;
                    }

                } catch (Exception er) {
                    er.printStackTrace();
                    // Any failure, such as a timeout or a bad address, is logged and counts as one
                    // spent attempt.
                    resultado = 0;
                } finally {
                    // Runs for every attempt, including the successful one that returns inside the
                    // try.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }

            // Reached only after 10 failed attempts, and the method then returns null instead of
            // 1.
            return null;
        }

        /**
         * Joins every key of the JSON object as key=value pairs separated by ampersands, each side
         * URL-encoded in UTF-8. For example, keys UsuarioOnline u1 and Senha a b give
         * UsuarioOnline=u1&Senha=a+b, in the order the object returns its keys.
         */
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

                // The separator goes before every pair except the first, so the body never starts
                // or ends with an ampersand.
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));

            }
            return result.toString();
        }
    }
}
