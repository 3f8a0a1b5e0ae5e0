// Stand-in for the GMap viewer panel (plain Swing panel listing darts, not the original 3D viewer).
package fr.up.xlim.sic.ig.jerboa.viewer;

import fr.up.xlim.sic.ig.jerboa.trigger.tools.JerboaMonitorInfoConsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaEmbeddingInfo;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaModeler;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.core.rule.JerboaInputHooksGeneric;
import up.jerboa.exception.JerboaException;

/**
 * Shows a modeler's GMap as text rows, one per dart (ID, alpha partners, embedding values), in place
 * of a 3D view, and its rules with an Apply button. The selected darts are kept in the order they
 * were selected; they are the hooks of an applied rule, one column each.
 */
public class GMapViewer extends JPanel implements IJerboaModelerViewer {

	private JerboaModeler modeler;
	private GMapViewerBridge bridge;
	private JPanel panelUp = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JTabbedPane tabs = new JTabbedPane();

	private JList<JerboaDart> dartList = new JList<>(new DefaultListModel<>());
	/** Dart -> its row in dartList. */
	private Map<JerboaDart, Integer> rows = new HashMap<>();
	/** The selection in selection order, the same darts as those selected in dartList. */
	private Set<JerboaDart> selection = new LinkedHashSet<>();
	/** Set while the viewer changes dartList itself, so its selection events are not read back. */
	private boolean syncing;

	private DefaultListModel<JerboaRuleOperation> rules = new DefaultListModel<>();
	private JList<JerboaRuleOperation> ruleList = new JList<>(rules);

	/** owner is the window holding the viewer; dialogs are placed on the viewer itself. */
	public GMapViewer(Window owner, JerboaModeler modeler, GMapViewerBridge bridge) {
		super(new BorderLayout());
		this.modeler = modeler;
		this.bridge = bridge;

		JButton load = new JButton("Load…");
		load.addActionListener(e -> loadFile());
		panelUp.add(load);
		add(panelUp, BorderLayout.NORTH);

		dartList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		dartList.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		dartList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, describe((JerboaDart) value), index, isSelected,
						cellHasFocus);
			}
		});
		dartList.addListSelectionListener(e -> {
			if (!syncing)
				readSelection();
		});
		addTab("GMap", new JScrollPane(dartList));

		JPanel rulePanel = new JPanel(new BorderLayout());
		ruleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		rulePanel.add(new JScrollPane(ruleList), BorderLayout.CENTER);
		JButton apply = new JButton("Apply");
		apply.addActionListener(e -> applyRule());
		rulePanel.add(apply, BorderLayout.SOUTH);
		addTab("Rules", rulePanel);
		add(tabs, BorderLayout.CENTER);

		updateAllRules();
		updateIHM();
	}

	public JPanel getPanelUp() {
		return panelUp;
	}

	public void addTab(String title, Component c) {
		tabs.addTab(title, c);
	}

	@Override
	public JerboaGMap getGMap() {
		return modeler.getGMap();
	}

	@Override
	public List<JerboaDart> getSelectedJerboaNodes() {
		return new ArrayList<>(selection);
	}

	/** Adds the listed darts of this GMap to the selection, after those already selected. */
	public void addDartSelection(List<JerboaDart> darts) {
		for (JerboaDart d : darts) {
			if (rows.containsKey(d))
				selection.add(d);
		}
		showSelection();
	}

	public void delDartSelection(List<JerboaDart> darts) {
		selection.removeAll(darts);
		showSelection();
	}

	/** Lists the darts again; selected darts that still live stay selected. */
	@Override
	public void updateIHM() {
		DefaultListModel<JerboaDart> model = new DefaultListModel<>();
		rows.clear();
		for (JerboaDart d : getGMap()) {
			rows.put(d, model.size());
			model.addElement(d);
		}
		selection.retainAll(rows.keySet());
		syncing = true;
		dartList.setModel(model);
		syncing = false;
		showSelection();
	}

	/** Lists the modeler's rules again, rules registered since included. */
	@Override
	public void updateAllRules() {
		JerboaRuleOperation chosen = ruleList.getSelectedValue();
		rules.clear();
		for (JerboaRuleOperation r : modeler.getRules())
			rules.addElement(r);
		ruleList.setSelectedValue(chosen, true);
	}

	private String describe(JerboaDart d) {
		StringBuilder sb = new StringBuilder().append(d.getID()).append(" |");
		for (int i = 0; i <= getGMap().getDimension(); i++)
			sb.append(" a").append(i).append(':').append(d.alpha(i).getID());
		sb.append(" |");
		for (JerboaEmbeddingInfo info : modeler.getAllEmbedding())
			sb.append(' ').append(info.getName()).append('=').append(d.ebd(info.getID()));
		return sb.toString();
	}

	/** Follows a user change of dartList: unselected darts leave, new ones join in row order. */
	private void readSelection() {
		List<JerboaDart> selected = dartList.getSelectedValuesList();
		selection.retainAll(new HashSet<>(selected));
		selection.addAll(selected);
	}

	private void showSelection() {
		syncing = true;
		dartList.setSelectedIndices(selection.stream().mapToInt(rows::get).toArray());
		syncing = false;
	}

	private void loadFile() {
		JFileChooser chooser = new JFileChooser(".");
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			bridge.load(chooser.getSelectedFile(), new JerboaMonitorInfoConsole());
			updateIHM();
		}
	}

	/** Applies the chosen rule with the selected darts as hooks; a failure is shown and nothing else. */
	private void applyRule() {
		JerboaRuleOperation rule = ruleList.getSelectedValue();
		if (rule == null)
			return;
		JerboaInputHooksGeneric hooks = new JerboaInputHooksGeneric();
		for (JerboaDart d : selection)
			hooks.addCol(d);
		try {
			rule.applyRule(getGMap(), hooks);
		} catch (JerboaException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Rule " + rule.getName(), JOptionPane.ERROR_MESSAGE);
		}
		updateIHM();
	}
}
