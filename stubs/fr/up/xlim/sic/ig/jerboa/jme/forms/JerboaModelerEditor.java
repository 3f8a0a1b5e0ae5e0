// Stand-in for the rule editor's main panel (plain Swing panel, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.forms;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMEArc;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEElement;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEGraph;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEModeler;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENodeKind;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERule;
import fr.up.xlim.sic.ig.jerboa.jme.view.JMEElementView;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Shows the edited modeler: a menu bar on top, its rules in a list and the chosen rule as text (nodes
 * of both sides with their orbit labels, arcs and loops). No rule drawing.
 */
public class JerboaModelerEditor extends JPanel implements JMEElementView {

	public JMenuBar menuBar;
	private JerboaModelerEditorParent parent;
	private JMEModeler modeler;
	private DefaultListModel<JMERule> rules = new DefaultListModel<>();
	private JList<JMERule> ruleList = new JList<>(rules);
	private JTextArea ruleText = new JTextArea();
	private JMERule shown;

	/**
	 * Reads the plain .jme form: lines "name=..." and "dimension=..."; blank lines, "#" comments and
	 * other keys are skipped. The name defaults to the file name without its extension.
	 */
	public static JMEModeler loadModeler(File file) throws IOException {
		String name = file.getName().replaceFirst("\\.jme$", "");
		Integer dimension = null;
		for (String line : Files.readAllLines(file.toPath())) {
			String text = line.trim();
			int eq = text.indexOf('=');
			if (text.startsWith("#") || eq < 0)
				continue;
			String key = text.substring(0, eq).trim();
			String value = text.substring(eq + 1).trim();
			if (key.equals("name"))
				name = value;
			else if (key.equals("dimension")) {
				try {
					dimension = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					throw new IOException("Bad dimension in " + file + ": " + value);
				}
			}
		}
		if (dimension == null)
			throw new IOException("No dimension in " + file);
		return new JMEModeler(name, dimension);
	}

	public JerboaModelerEditor(JerboaModelerEditorParent parent, JMEModeler modeler) {
		super(new BorderLayout());
		this.parent = parent;
		this.modeler = modeler;

		menuBar = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem open = new JMenuItem("Open in new window…");
		open.addActionListener(e -> this.parent.newWindow(this).change(this));
		JMenuItem close = new JMenuItem("Close");
		close.addActionListener(e -> this.parent.close());
		file.add(open);
		file.add(close);
		menuBar.add(file);
		add(menuBar, BorderLayout.NORTH);

		ruleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ruleList.addListSelectionListener(e -> showRule(ruleList.getSelectedValue()));
		ruleText.setEditable(false);
		ruleText.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(ruleList), new JScrollPane(ruleText)),
				BorderLayout.CENTER);

		modeler.addView(this);
		if (parent instanceof JMEElementView)
			modeler.addView((JMEElementView) parent);
		reload();
	}

	/** Once the editor is placed in a window, the modeler's views reload (the window shows its name). */
	@Override
	public void addNotify() {
		super.addNotify();
		modeler.update();
	}

	public JMEModeler getModeler() {
		return modeler;
	}

	/** Clears the text view when it shows that rule. */
	public void closeRule(JMERule rule) {
		if (shown == rule) {
			ruleList.clearSelection();
			showRule(null);
		}
	}

	/** Lists the modeler's rules again, keeping the chosen rule when it is still there. */
	@Override
	public void reload() {
		JMERule chosen = shown;
		rules.clear();
		for (JMERule r : modeler.getInferedRules())
			rules.addElement(r);
		if (chosen != null && rules.contains(chosen))
			ruleList.setSelectedValue(chosen, true);
		else
			showRule(null);
	}

	@Override
	public void unlink() {
		modeler.removeView(this);
	}

	@Override
	public JMEElement getSourceElement() {
		return modeler;
	}

	private void showRule(JMERule rule) {
		shown = rule;
		if (rule == null) {
			ruleText.setText("");
			return;
		}
		StringBuilder sb = new StringBuilder("Rule: ").append(rule.getFullName()).append('\n');
		describe(sb, "Left", rule.getLeft());
		describe(sb, "Right", rule.getRight());
		ruleText.setText(sb.toString());
		ruleText.setCaretPosition(0);
	}

	private static void describe(StringBuilder sb, String title, JMEGraph graph) {
		sb.append('\n').append(title).append(":\n");
		for (JMENode n : graph.getNodes()) {
			sb.append("  ").append(n.getName()).append(' ').append(n.getOrbit());
			if (n.getKind() == JMENodeKind.HOOK)
				sb.append(" hook");
			sb.append('\n');
		}
		for (JMEArc a : graph.getArcs()) {
			String dim = " -" + a.getDimension() + "-";
			if (a.isLoop())
				sb.append("  loop ").append(a.getSource().getName()).append(dim).append('\n');
			else
				sb.append("  arc ").append(a.getSource().getName()).append(dim).append(' ').append(a.getDestination().getName()).append('\n');
		}
	}
}
