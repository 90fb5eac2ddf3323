/*
 * Favorites tab: titles come from the table named by each favorite's type.
 */
package meltetor.iptv.in.meltetor.fragment;

public class FavoritosFragment extends ListaConteudoFragment {

    // Cada favorito com o título da tabela do seu tipo
    @Override
    protected String ConsultaTitulos() {
        // The CASE has no ELSE, so an unknown type gives a NULL title, and so does a favorite
        // whose id_xtream has no matching row.
        return "SELECT CASE tipo"
                + " WHEN 'F' THEN (SELECT NomeFilme FROM filmes WHERE filmes.id_xtream = favoritos.id_xtream)"
                + " WHEN 'S' THEN (SELECT NomeSerie FROM series WHERE series.id_xtream = favoritos.id_xtream)"
                + " WHEN 'C' THEN (SELECT nome FROM canal WHERE canal.id_xtream = favoritos.id_xtream)"
                + " WHEN 'R' THEN (SELECT nome FROM radio WHERE radio.id_xtream = favoritos.id_xtream)"
                + " END, id_xtream, tipo FROM favoritos";
    }
}
