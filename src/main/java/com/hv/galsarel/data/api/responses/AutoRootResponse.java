/*
 * Holds a list of entries that each carry a label, a next value and a type, all printed by the
 * entry's toString.
 */
package com.hv.galsarel.data.api.responses;

import java.util.List;

public class AutoRootResponse {

    public List<AutoRootItem> items;

    public class AutoRootItem {
        public String label;
        public String next;
        public String type;

        @Override
        public String toString() {
            return "{label=" + label + ", next=" + next + ", type=" + type + "}";
        }
    }
}
