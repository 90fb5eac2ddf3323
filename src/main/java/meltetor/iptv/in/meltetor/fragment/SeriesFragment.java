/*
 * Series tab: lists NomeSerie from series with ids, typed 'S'.
 */
package meltetor.iptv.in.meltetor.fragment;

public class SeriesFragment extends ListaConteudoFragment {

    @Override
    protected String ConsultaTitulos() {
        return "SELECT NomeSerie, id_xtream, 'S' FROM series";
    }
}
