// Stand-in for achartengine MultipleCategorySeries: a titled list of categories, each with its titles and values.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class MultipleCategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<String[]> titles = new ArrayList<>();
    private final List<double[]> values = new ArrayList<>();

    public MultipleCategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, String[] titles, double[] values) {
        this.categories.add(category);
        this.titles.add(titles);
        this.values.add(values);
    }
}
