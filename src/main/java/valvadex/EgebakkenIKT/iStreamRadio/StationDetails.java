/*
 * Holds one station's id, name, stream URL, country id and two status integers. Only the URL can
 * be changed after construction.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

public class StationDetails {
    private int id;
    private String name;
    private String url;
    private int countryId;
    private int status;
    private int localStatus;

    public StationDetails(int id, String name, String url, int countryId, int status, int localStatus) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.countryId = countryId;
        this.status = status;
        this.localStatus = localStatus;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only setter, so a station can point to a new stream without being rebuilt.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getStatus() {
        return status;
    }

    public int getLocalStatus() {
        return localStatus;
    }
}
