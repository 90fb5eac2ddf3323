/*
 * Base for the content tabs; each subclass supplies only its SELECT. onCreateView reads the column
 * count from the account row and runs the query once into three parallel lists. It then closes the
 * database and returns a GridView of the titles. A tap hands the id and type at the same position
 * to Reproduzir, which chooses a player path from the array MeuPlayerPadrao.VerificarPlayer
 * returns.
 */
package meltetor.iptv.in.meltetor.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import meltetor.iptv.in.meltetor.MeuPlayerPadrao;
import meltetor.iptv.in.meltetor.database.DadosOpenHelper;

import java.util.ArrayList;
import java.util.List;

// Lista de uma aba de conteúdo: os títulos da tabela que a sincronização preencheu, em tela colunas
public abstract class ListaConteudoFragment extends Fragment {

    // SELECT de três colunas: título, id_xtream e tipo (F, S, C ou R)
    protected abstract String ConsultaTitulos();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SQLiteDatabase conexao = new DadosOpenHelper(getActivity()).getReadableDatabase();
        // The column count comes from dados.tela of the row with id 1, which must exist since
        // moveToFirst is not checked.
        Cursor tela = conexao.rawQuery("SELECT tela FROM dados WHERE id = 1", null);
        tela.moveToFirst();
        int colunas = tela.getInt(tela.getColumnIndexOrThrow("tela"));
        tela.close();

        final List<String> titulos = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        final List<String> tipos = new ArrayList<>();
        // Columns are read by position, so every subclass query must return title, id and type in
        // that order.
        Cursor cursor = conexao.rawQuery(ConsultaTitulos(), null);
        while (cursor.moveToNext()) {
            titulos.add(cursor.getString(0));
            ids.add(cursor.getString(1));
            tipos.add(cursor.getString(2));
        }
        cursor.close();
        conexao.close();

        GridView grade = new GridView(getActivity());
        grade.setNumColumns(colunas);
        grade.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titulos));
        grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows titulos in query order, so a grid position indexes ids and
                // tipos directly; e.g. position 1 plays the second row.
                Reproduzir(ids.get(position), tipos.get(position));
            }
        });
        return grade;
    }

    // Toca no player escolhido nas configurações, ou abre a loja quando ele não está instalado
    private void Reproduzir(String id_xtream, String tipo) {
        MeuPlayerPadrao meuPlayerPadrao = new MeuPlayerPadrao();
        String[] statusPlayer = meuPlayerPadrao.VerificarPlayer(getActivity());
        // Index 0 equal to "0" plays with a null package. Otherwise, index 1 equal to "1" plays
        // with the package in index 2; any other case passes index 2 to InstalarApp.
        if (statusPlayer[0].equals("0")) {
            meuPlayerPadrao.RealizarPLayerExterno(null, getActivity(), id_xtream, tipo);
        } else if (statusPlayer[1].equals("1")) {
            meuPlayerPadrao.RealizarPLayerExterno(statusPlayer[2], getActivity(), id_xtream, tipo);
        } else {
            meuPlayerPadrao.InstalarApp(statusPlayer[2], getActivity());
        }
    }
}
