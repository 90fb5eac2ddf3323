/*
 * Films tab: lists NomeFilme from filmes with ids, typed 'F'.
 */
package meltetor.iptv.in.meltetor.fragment;

public class FilmesFragment extends ListaConteudoFragment {

    @Override
    protected String ConsultaTitulos() {
        return "SELECT NomeFilme, id_xtream, 'F' FROM filmes";
    }
}
