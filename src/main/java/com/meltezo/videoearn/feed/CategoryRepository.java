/*
 * Lazily created single instance that holds the fixed list of video categories. The list is public
 * and shared, so a change made through categories is seen by every caller of getInstance.
 */
package com.meltezo.videoearn.feed;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepository {

    private static CategoryRepository instance;
    public List<Category> categories;

    private CategoryRepository() {
        categories = new ArrayList<>(8);
        // The first entry has an empty id, and the others use "1" to "8".
        categories.add(new Category("", "推荐"));
        categories.add(new Category("1", "娱乐"));
        categories.add(new Category("2", "搞笑"));
        categories.add(new Category("3", "社会"));
        categories.add(new Category("4", "生活"));
        categories.add(new Category("5", "影视"));
        categories.add(new Category("6", "体育"));
        categories.add(new Category("7", "开眼"));
        categories.add(new Category("8", "科技"));
    }

    public static CategoryRepository getInstance() {
        if (instance == null) instance = new CategoryRepository();
        return instance;
    }
}
