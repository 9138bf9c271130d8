// Stand-in for the AMap SDK's PoiSearch (the SDK's place search needs its remote server): a keyword search over the place list shipped beside it (places.txt), answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static List<PoiItem> places;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places whose title or snippet holds the keyword; with a bound, only those within its radius, nearest first. */
    public void searchPOIAsyn() {
        main.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> found = new ArrayList<>();
                for (PoiItem p : places()) {
                    // Keywords are matched here by a case-sensitive substring test on each listed
                    // place's title or snippet, whereas the real PoiSearch sends the keyword to
                    // AMap's server and returns what its search finds.
                    if ((p.getTitle().contains(query.keyword) || p.getSnippet().contains(query.keyword))
                            && (bound == null || distance(bound.center, p.getLatLonPoint()) <= bound.radius)) {
                        found.add(p);
                    }
                }
                if (bound != null) {
                    Collections.sort(found, new Comparator<PoiItem>() {
                        @Override
                        public int compare(PoiItem a, PoiItem b) {
                            return Double.compare(distance(bound.center, a.getLatLonPoint()), distance(bound.center, b.getLatLonPoint()));
                        }
                    });
                }
                // pages count from 1; 0 asks for the first page as well
                int from = Math.min(found.size(), (Math.max(query.pageNum, 1) - 1) * query.pageSize);
                int to = Math.min(found.size(), from + query.pageSize);
                if (listener != null) {
                    // The code passed on is always CODE_AMAP_SUCCESS, even when no place matched,
                    // whereas the real SDK can answer with other AMapException codes, for example
                    // when the network request fails.
                    listener.onPoiSearched(new PoiResult(new ArrayList<>(found.subList(from, to))), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** Lines of places.txt: title, snippet (address), latitude, longitude, tab-separated. */
    private static synchronized List<PoiItem> places() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(PoiSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    if (f.length == 4) {
                        places.add(new PoiItem(f[0], f[1], new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3]))));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.txt unreadable", e);
            }
        }
        return places;
    }

    private static double distance(LatLonPoint a, LatLonPoint b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** The type and city are taken as given; the shipped list is one city's and carries no types. */
    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusMetres) {
            this.center = center;
            this.radius = radiusMetres;
        }
    }
}
