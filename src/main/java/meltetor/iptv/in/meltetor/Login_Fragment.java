/*
 * Shows the login screen and checks the entered credentials against the server in a background
 * task. On success it stores the returned account data in the local dados table and opens
 * MainActivity. onCreateView opens the database first, then checks whether dados already holds a
 * row and, if so, opens MainActivity straight away, then wires the views and listeners. The login
 * button runs checkValidation, which starts TarefaCarregamentoPrincipal; its doInBackground
 * returns one of four status strings, and onPostExecute maps each to a toast or to the next
 * activity. The conexao field is used by both the fragment and the task, and onDestroy closes it.
 */
package meltetor.iptv.in.meltetor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.content.res.AppCompatResources;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/***** Login Fragment class needs to implement OnClickListener *****/
public class Login_Fragment extends Fragment implements View.OnClickListener {
    private View view;

    private EditText emailid, password;
    private Button loginButton;
    private LinearLayout loginLayout;
    private Animation shakeAnimation;
    private FragmentManager fragmentManager;
    private CheckBox show_hide_password;
    private TextView iDTextViewCriarTeste;

    /**
     * Opened in criarConexao, then reassigned and closed by the login task after a successful
     * save; onDestroy closes whichever connection it holds at that point.
     */
    private SQLiteDatabase conexao;
    private DadosOpenHelper dadosOpenHelper;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.login_layout, container, false);
        // VerificarLogado queries conexao, so the connection has to be opened before it runs.
        criarConexao();
        // Even when this starts MainActivity, the login views are still initialised and the layout
        // is returned.
        VerificarLogado();
        initViews();
        setListeners();

        return view;
    }

    /**
     * Opens a writable database through DadosOpenHelper; an SQLException is shown in an alert
     * instead of being propagated.
     */
    private void criarConexao() {
        try {
            dadosOpenHelper = new DadosOpenHelper(getActivity());
            conexao = dadosOpenHelper.getWritableDatabase();
        } catch (SQLException e) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            dlg.setTitle("Erro");
            dlg.setMessage(e.getMessage());
            dlg.setNeutralButton("OK", null);
            dlg.show();
        }
    }

    // Initiate Views
    private void initViews() {
        fragmentManager = getActivity().getSupportFragmentManager();

        emailid = view.findViewById(R.id.login_emailid);
        emailid.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_person_outline_black_24dp), null, null, null);

        password = view.findViewById(R.id.login_password);
        password.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_lock_outline_black_24dp), null, null, null);
        loginButton = view.findViewById(R.id.loginBtn);
        show_hide_password = view
                .findViewById(R.id.show_hide_password);
        loginLayout = view.findViewById(R.id.login_layout);

        // A value of "N" hides the link to the CriarTeste screen; any other value underlines the
        // link, and tapping it replaces the frameContainer content with CriarTeste.
        String IntegracaoUrlTeste = getString(R.string.IntegracaoUrlTeste);
        iDTextViewCriarTeste = view.findViewById(R.id.IDTextViewCriarTeste);
        if (IntegracaoUrlTeste.equals("N")) {
            iDTextViewCriarTeste.setVisibility(View.GONE);
        } else {
            iDTextViewCriarTeste.setPaintFlags(iDTextViewCriarTeste.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            iDTextViewCriarTeste.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View arg0) {

                    fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frameContainer, new CriarTeste()).commit();
                }
            });
        }
        // Load ShakeAnimation
        shakeAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake);
        // Builds a ColorStateList from the text_selector XML for the checkbox text; a parse
        // failure is swallowed and the checkbox keeps its default text color.
        XmlResourceParser xrp = getResources().getXml(R.drawable.text_selector);
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);

            show_hide_password.setTextColor(csl);
        } catch (Exception e) {
        }
    }

    // Set Listeners
    private void setListeners() {
        loginButton.setOnClickListener(this);


        // Set check listener over checkbox for showing and hiding password
        show_hide_password
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button,
                                                 boolean isChecked) {

                        // If it is checkec then show password else hide
                        // password
                        if (isChecked) {

                            show_hide_password.setText(R.string.hide_pwd);// change
                            // checkbox
                            // text

                            password.setInputType(InputType.TYPE_CLASS_TEXT);
                            password.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());// show password
                        } else {
                            show_hide_password.setText(R.string.show_pwd);// change
                            // checkbox
                            // text

                            password.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            password.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());// hide password

                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {

        // Only loginBtn is registered with this listener, so any other id falls through without
        // action.
        switch (v.getId()) {
            case R.id.loginBtn:
                checkValidation();
                break;
        }

    }

    // Check Validation Method
    private void checkValidation() {

        // Get email id and password
        String getEmailId = emailid.getText().toString();
        String getPassword = password.getText().toString();

        // The user name is checked before the password, so an empty form shows only the user-name
        // message; each failure shakes the form instead of starting a request.
        if (getEmailId.equals("") || getEmailId.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            new CustomToast().Show_Toast(getActivity(), view,
                    getString(R.string.UsuarioObrigatorio));

        } else if (getPassword.equals("") || getPassword.length() == 0) {
            loginLayout.startAnimation(shakeAnimation);
            new CustomToast().Show_Toast(getActivity(), view,
                    getString(R.string.SenhaObrigatorio));

        } else {

            // The two strings are passed as the task's varargs and read back in doInBackground as
            // dados[0] and dados[1].
            new TarefaCarregamentoPrincipal().execute(getEmailId, getPassword);

        }

    }

    /**
     * Any row in dados, whatever its content, counts as a stored login and opens MainActivity; the
     * cursor is closed in both cases.
     */
    private void VerificarLogado() {
        final StringBuilder qSQL = new StringBuilder();
        qSQL.append("SELECT usuario ").append(" FROM dados");
        Cursor c = conexao.rawQuery(qSQL.toString(), null);
        if (c.getCount() > 0) {
            startActivity(new Intent(getActivity(), MainActivity.class));
        }
        c.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        conexao.close();
    }

    /**
     * Runs the login request off the main thread and hands onPostExecute one of SUCESSO, ERRO,
     * VERSAO or CONEXAO.
     */
    private class TarefaCarregamentoPrincipal extends AsyncTask<Object, Void, String> {
        private final ProgressDialog pDialog;

        /**
         * Built in checkValidation on the main thread, while the fragment is attached, so
         * getActivity() supplies the dialog's context.
         */
        public TarefaCarregamentoPrincipal() {
            pDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            pDialog.setMessage(getString(R.string.Autentificando));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be cancelled, so it blocks the form until onPostExecute dismisses
            // it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Joins each key/value pair of the JSON object as URL-encoded key=value, separated by &,
         * in the order keys() yields them. For example, usuario "a b" and senha "x" encode as
         * usuario=a+b&senha=x (plus versao_app). An empty object gives an empty string.
         */
        public String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while (itr.hasNext()) {

                String key = itr.next();
                Object value = params.get(key);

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

        @Override
        protected String doInBackground(Object... dados) {
            Boolean login = false;
            HttpURLConnection url_connection = null;
            // Sent as versao_app; a reply whose STATUS is not SUCESSO is reported as VERSAO, which
            // onPostExecute shows as an outdated-version message.
            String versionCode = getString(R.string.versionCode);
            int tentativa = 0;
            BufferedReader bf = null;

            JSONObject jsonParam = null;
            String usuario = (String) dados[0];
            String senha = (String) dados[1];

            // Retries on exceptions and non-200 responses, up to 10 attempts
            while (tentativa < 10 && login == false) {
                tentativa++;
                try {
                    // The URL and request body are rebuilt on every attempt; each attempt waits up
                    // to 15000 ms to connect and 150000 ms per read.
                    String urlLogin = getString(R.string.DominioServidor) + "/login.php";
                    URL url = new URL(urlLogin);
                    JSONObject json = new JSONObject();
                    json.put("usuario", usuario);
                    json.put("senha", senha);
                    json.put("versao_app", versionCode);

                    url_connection = (HttpURLConnection) url.openConnection();
                    url_connection.setReadTimeout(150000);
                    url_connection.setConnectTimeout(15000);
                    url_connection.setRequestMethod("POST");
                    url_connection.setDoInput(true);
                    url_connection.setDoOutput(true);

                    OutputStream os = url_connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(json));
                    writer.flush();
                    writer.close();
                    os.close();

                    // A code other than 200 leaves the try block without returning, so the loop
                    // makes another attempt.
                    int HttpResult = url_connection.getResponseCode();

                    if (HttpResult == HttpURLConnection.HTTP_OK) {

                        bf =
                                new BufferedReader(new InputStreamReader(url_connection.getInputStream()));
                        StringBuffer sb = new StringBuffer("");
                        // Only the first line of the body is read, and a closing brace is appended
                        // before parsing. For example, a first line of {"STATUS":"SUCESSO" is
                        // parsed as {"STATUS":"SUCESSO"}.
                        String line = bf.readLine();

                        if (line != null) {
                            sb.append(line);
                        }

                        bf.close();
                        sb.append("}");

                        // A body that does not parse, or a missing key, throws; the catch below
                        // treats that like a network failure, and the loop tries again.
                        jsonParam = new JSONObject(sb.toString());

                        if (jsonParam.get("STATUS").toString().equals("SUCESSO")) {
                            String senha_json = jsonParam.get("SENHA").toString();
                            String usuario_json = jsonParam.get("USUARIO").toString();
                            String validade = jsonParam.get("VALIDADE").toString();
                            String pacote = jsonParam.get("PACOTE").toString();
                            String nomepacote = jsonParam.get("NOMEPACOTE").toString();
                            // All five fields must be non-empty for the login to be stored;
                            // otherwise the task returns ERRO at once, with no retry.
                            if (!senha_json.equals("") && senha_json.length() != 0 && !usuario_json.equals("") && usuario_json.length() != 0 && !validade.equals("") && validade.length() != 0 && !pacote.equals("") && pacote.length() != 0 && !nomepacote.equals("") && nomepacote.length() != 0) {
                                conexao = dadosOpenHelper.getWritableDatabase();
                                // Clearing the table first keeps at most one row, with id 1, which
                                // VerificarLogado and the player code read.
                                conexao.execSQL("DELETE FROM dados");
                                ContentValues values = new ContentValues();
                                values.put("id", 1);
                                values.put("senha", senha_json);
                                values.put("usuario", usuario_json);
                                values.put("data_premium", validade);
                                values.put("pacote", pacote);
                                values.put("nomepacote", nomepacote);
                                conexao.insertOrThrow("dados", null, values);
                                conexao.close();
                                login = true;
                                return "SUCESSO";
                            } else {
                                return "ERRO";
                            }
                        } else {
                            return "VERSAO";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every attempt, including those that return, so the connection is
                    // disconnected before the next try or before the result reaches onPostExecute.
                    if (url_connection != null) url_connection.disconnect();
                    try {
                        if (bf != null) bf.close();
                    } catch (Exception e)

                    {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after all 10 attempts ended in an exception or a non-200 response.
            return "CONEXAO";
        }

        @Override
        protected void onPostExecute(String resultado) {
            // Runs on the main thread; each failure status shakes the form and shows its own
            // message, SUCESSO opens MainActivity, and any other value shows a generic error.
            pDialog.dismiss();

            if (resultado.equals("VERSAO")) {
                loginLayout.startAnimation(shakeAnimation);
                new CustomToast().Show_Toast(getActivity(), view,
                        getString(R.string.VersaoDesatualizada));
            } else if (resultado.equals("ERRO")) {
                loginLayout.startAnimation(shakeAnimation);
                new CustomToast().Show_Toast(getActivity(), view,
                        getString(R.string.UsuarioSenhaIncorreto));
            } else if (resultado.equals("CONEXAO")) {
                loginLayout.startAnimation(shakeAnimation);
                new CustomToast().Show_Toast(getActivity(), view,
                        getString(R.string.SemConexaoInternetServidor));
            } else if (resultado.equals("SUCESSO")) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            } else {
                loginLayout.startAnimation(shakeAnimation);
                new CustomToast().Show_Toast(getActivity(), view,
                        getString(R.string.OcorreuUmErroTenteMaistarde));
            }

        }
    }

}
