/*
 * Screen for asking the server for a new on-demand title. A click reads the typed title; an empty
 * one only raises a warning dialog. Otherwise the logged-in user name is read from the account row
 * with id 1, and both values go to a background task. That task POSTs them form-encoded to
 * SolicitarVOD.php under DominioServidor, retrying on failure, and then shows a success or
 * no-connection dialog on the main thread.
 */
package meltetor.iptv.in.meltetor;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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

public class SolicitarVOD extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solicitar_vod);

        final EditText mTitulo = findViewById(R.id.IDTituloVOD);
        Button enviar = findViewById(R.id.IDBotaoSolicitarVOD);
        enviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trimming means a title made only of spaces counts as empty.
                String titulo = mTitulo.getText().toString().trim();
                if (titulo.isEmpty()) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(SolicitarVOD.this);
                    dlg.setTitle(getString(R.string.Atencao));
                    dlg.setMessage(getString(R.string.TituloObrigatorio));
                    dlg.setNeutralButton("OK", null);
                    dlg.show();
                } else {
                    //SELECT USUARIO LOGADO
                    SQLiteDatabase conexao = new DadosOpenHelper(SolicitarVOD.this).getReadableDatabase();
                    Cursor cursor = conexao.rawQuery("SELECT usuario FROM dados WHERE id = 1", null);
                    // The account row with id 1 must exist, as the moveToFirst result is not
                    // checked.
                    cursor.moveToFirst();
                    String usuarioOnline = cursor.getString(cursor.getColumnIndexOrThrow("usuario"));
                    cursor.close();
                    conexao.close();

                    // Order matters: doInBackground reads the user as params[0] and the title as
                    // params[1].
                    new EnviarSolicitacao().execute(usuarioOnline, titulo);
                }
            }
        });
    }

    //ENVIA O PEDIDO AO SERVIDOR (ATÉ 10 TENTATIVAS)
    private class EnviarSolicitacao extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Uri.Builder percent-encodes both values, and getEncodedQuery yields just the form
            // body, e.g. UsuarioOnline=ana&Titulo=Mar%20Aberto.
            String dados = new Uri.Builder()
                    .appendQueryParameter("UsuarioOnline", params[0])
                    .appendQueryParameter("Titulo", params[1])
                    .build().getEncodedQuery();
            // Each try opens a fresh connection. Only an HTTP 200 ends the loop early; any other
            // status or an exception moves on to the next try. The worst case is ten tries of up
            // to 15 s to connect plus 150 s to read.
            for (int contar = 0; contar < 10; contar++) {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(getString(R.string.DominioServidor) + "/SolicitarVOD.php");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(150000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(dados);
                    // Closing the writer flushes the body before getResponseCode sends the request
                    // and waits for the reply.
                    writer.close();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return true;
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                } finally {
                    // Disconnect runs after every try, including the one that returns true.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean enviado) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(SolicitarVOD.this);
            dlg.setTitle(getString(enviado ? R.string.Sucesso : R.string.Atencao));
            dlg.setMessage(getString(enviado ? R.string.SolicitacaoEnviada : R.string.SemConexaoInternetServidor));
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
    }
}
