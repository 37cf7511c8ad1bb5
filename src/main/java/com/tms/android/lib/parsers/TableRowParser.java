package com.tms.android.lib.parsers;

import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.lib.models.TableRow;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the one XML shape of every data set: the root's child elements are the rows, their
 * attributes the fields, and their child elements child rows grouped by element name.
 */
public class TableRowParser<T extends TableRow> {
    private final Class<T> rowClass;
    private final int maxRows;

    /**
     * @param maxRows how many rows are read at the most, 0 for all
     */
    public TableRowParser(Class<T> rowClass, int maxRows) {
        this.rowClass = rowClass;
        this.maxRows = maxRows;
    }

    public TableRowParser(Class<T> rowClass) {
        this(rowClass, 0);
    }

    /**
     * The rows of the data set, or an empty list when it can't be read.
     */
    public List<T> parseDataSet(String xml) {
        List<T> rows = new ArrayList<T>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null && (maxRows == 0 || rows.size() < maxRows); n = n.getNextSibling()) {
                if (n instanceof Element) {
                    T row = rowClass.newInstance();
                    fill(row, (Element) n);
                    rows.add(row);
                }
            }
        } catch (Exception ex) {
            Log.e(Util.getTag(), "Unable to parse data set. " + ex.getMessage());
        }
        return rows;
    }

    private void fill(TableRow row, Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            row.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                TableRow child = row.newChildRow(n.getNodeName());
                fill(child, (Element) n);
                if (!row.getChildRows().containsKey(n.getNodeName())) {
                    row.getChildRows().put(n.getNodeName(), new ArrayList<TableRow>());
                }
                row.getChildRows().get(n.getNodeName()).add(child);
            }
        }
    }
}
