// Stand-in for LitePal 1.x (org.litepal, not served): a query started by DataSupport.where(...).
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    /** isEager also loads each row's one-to-many children into its List fields. */
    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        String where = conditions != null && conditions.length > 0 ? conditions[0] : null;
        String[] args = where != null && conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return Store.query(Store.db(), modelClass, where, args, isEager);
    }
}
