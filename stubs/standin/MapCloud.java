// Stand-in for the Baidu Map web service's reverse geocoder (api.map.baidu.com/geocoder/v2/, JSON output,
// coordtype wgs84ll). It keeps a small in-memory map of places (addPlace). An answer is computed from the
// request's point: the address of the nearest place within 10 km, and as pois (pois=1) the places within
// `radius` metres, nearest first, with their distance. Points are returned as given (WGS-84); the real
// service returns them in its own BD-09 coordinates.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapCloud {
    private static class Place {
        String name, province, city, district, street;
        double lat, lng;
    }

    private static final List<Place> places = new CopyOnWriteArrayList<Place>();

    public static void register() {
        CloudServer.route("api.map.baidu.com", "/geocoder/v2/", new CloudServer.Service() {
            @Override
            public CloudServer.Response handle(CloudServer.Request request) throws Exception {
                return reverse(request);
            }
        });
    }

    public static void addPlace(String name, String province, String city, String district, String street,
                                double lat, double lng) {
        Place p = new Place();
        p.name = name;
        p.province = province;
        p.city = city;
        p.district = district;
        p.street = street;
        p.lat = lat;
        p.lng = lng;
        places.add(p);
    }

    public static void clear() {
        places.clear();
    }

    private static CloudServer.Response reverse(CloudServer.Request request) throws Exception {
        if (request.param("ak") == null || request.param("ak").isEmpty()) {
            return status(101, "AK参数不存在");
        }
        double lat, lng;
        try {
            String[] xy = request.param("location").split(",");
            lat = Double.parseDouble(xy[0]);
            lng = Double.parseDouble(xy[1]);
        } catch (Exception e) {
            return status(2, "Parameter Invalid");
        }
        String coordtype = request.param("coordtype");
        // A missing coordtype passes this check and the point is then read as WGS-84, while any
        // other coordtype is refused; the real geocoder also accepts bd09ll, bd09mc and gcj02ll,
        // and it takes bd09ll when none is given.
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180 || (coordtype != null && !coordtype.equals("wgs84ll"))) {
            return status(2, "Parameter Invalid");
        }
        int radius = request.param("radius") == null ? 1000 : Math.min(1000, Integer.parseInt(request.param("radius")));
        final double la = lat, ln = lng;
        List<Place> near = new ArrayList<Place>(places);
        Collections.sort(near, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(metres(la, ln, a.lat, a.lng), metres(la, ln, b.lat, b.lng));
            }
        });
        JSONObject component = new JSONObject();
        String address = "";
        if (!near.isEmpty() && metres(lat, lng, near.get(0).lat, near.get(0).lng) <= 10000) {
            Place p = near.get(0);
            component.put("province", p.province).put("city", p.city).put("district", p.district)
                    .put("street", p.street);
            address = p.province + (p.city.equals(p.province) ? "" : p.city) + p.district + p.street;
        } else {
            component.put("province", "").put("city", "").put("district", "").put("street", "");
        }
        JSONArray pois = new JSONArray();
        if ("1".equals(request.param("pois"))) {
            for (Place p : near) {
                double d = metres(lat, lng, p.lat, p.lng);
                if (d <= radius) {
                    pois.put(new JSONObject().put("name", p.name).put("addr", p.district + p.street)
                            .put("point", new JSONObject().put("x", p.lng).put("y", p.lat))
                            .put("distance", String.valueOf(Math.round(d))));
                }
            }
        }
        JSONObject result = new JSONObject()
                .put("location", new JSONObject().put("lng", lng).put("lat", lat))
                .put("formatted_address", address)
                .put("addressComponent", component)
                .put("pois", pois);
        return CloudServer.Response.json(200, new JSONObject().put("status", 0).put("result", result).toString());
    }

    private static CloudServer.Response status(int status, String message) throws Exception {
        return CloudServer.Response.json(200, new JSONObject().put("status", status).put("message", message).toString());
    }

    // great-circle distance in metres
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
