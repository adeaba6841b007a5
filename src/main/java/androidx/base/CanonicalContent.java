package androidx.base;

/**
 * One row of canonical_content: a film, show, season or episode as the metadata provider knows it.
 */
public class CanonicalContent {
    public long id;
    public long parentId;
    public String kind;
    public String tmdbId;
    public String tvdbId;
    public String imdbId;
    public String title;
    public String originalTitle;
    public String sortTitle;
    public String overview;
    public String tagline;
    public String releaseDate;
    public int year;
    public long runtimeMs;
    public String genresJson;
    public double rating;
    public String posterUrl;
    public String backdropUrl;
    public String logoUrl;
    public String metadataProvider;
    public long metadataUpdatedAt;
    public long createdAt;
    public long updatedAt;
}
