package emas.sign;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates that a store lists: their aliases and, for each, the row of the certificate
 * table (subject common name, issuer common name, expiry date, key usage).
 */
public class TableEntriesBean {

    private List<String> aliases = new ArrayList<String>();
    private List<String[]> rows = new ArrayList<String[]>();

    /**
     * Alias and row share an index, so a selected table row gives its alias at the same position.
     */
    public void addEntry(String alias, String[] row) {
        aliases.add(alias);
        rows.add(row);
    }

    public List<String> getAliases() {
        return aliases;
    }

    /**
     * Rows come out in insertion order; each is the array given to addEntry, not a copy.
     */
    public Object[][] getRows() {
        return rows.toArray(new Object[rows.size()][]);
    }
}
