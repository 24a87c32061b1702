package telleRa;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ResultTablePanel extends JPanel {
    public static final long serialVersionUID = -2412340781020112455L;

    JTable table;
    public LogTableModel model;
    TableController listener;

    BasicLogPanel bottomBar;


    public ResultTablePanel() {

        this.setLayout(new BorderLayout(0, 0));

        listener = new TableController(ResultTablePanel.this);

        model = new LogTableModel();
        table = new JTable();
        table.setModel(model);
        TableColumnModel colModels = table.getColumnModel();
        StatusCellRenderer ccr = new StatusCellRenderer();
        TableColumn tc = colModels.getColumn(0);

        tc.setMaxWidth(180);
        tc.setPreferredWidth(100);
        tc.setCellRenderer(ccr);

        tc = colModels.getColumn(1);

        tc.setMaxWidth(200);
        tc.setPreferredWidth(200);
        tc.setCellRenderer(ccr);

        tc = colModels.getColumn(2);
        tc.setMaxWidth(80);
        tc.setPreferredWidth(80);
        tc.setCellRenderer(ccr);

        tc = colModels.getColumn(3);
        tc.setMaxWidth(80);
        tc.setPreferredWidth(80);

        tc = colModels.getColumn(5);
        tc.setMaxWidth(0);
        tc.setPreferredWidth(0);
        tc.setWidth(0);
        tc.setMinWidth(0);
        TableColumn hiddenCol = table.getTableHeader().getColumnModel().getColumn(5);
        hiddenCol.setMaxWidth(0);

        table.addMouseListener(listener);
        table.addKeyListener(listener);


        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null), new BevelBorder(BevelBorder.RAISED, null, null, null, null)));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.add(scrollPane, BorderLayout.CENTER);

        bottomBar = new BasicLogPanel(listener);
        bottomBar.setPreferredSize(new Dimension(0, 32));
        this.add(bottomBar, BorderLayout.SOUTH);
    }
}
