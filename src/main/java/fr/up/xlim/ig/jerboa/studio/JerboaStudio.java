/*
 * Builds a Swing studio with two G-map viewers side by side, a modeler editor tab, and panels for
 * listing and pairing darts, then turns those choices into atomic rules added to the edited
 * modeler. The main path runs from the user's selection in each viewer into the left and right
 * dart lists and the pair list, through convertToGMap and convertToMapping, which copy the listed
 * darts into fresh G-maps and turn pairs into node-ID pairs, to the shared rule generator in
 * callNewInferRules. Another path fixes the whole left G-map as the before and after patterns and
 * calls callInferRules. The Inference menu registers every inferred rule in both viewer modelers
 * or removes them from the editor. A static window listener shared by every frame counts open
 * frames and exits the JVM when the last one closes.
 */
package fr.up.xlim.ig.jerboa.studio;

import fr.up.xlim.ig.jerboa.bridge.FILEFORMAT;
import fr.up.xlim.ig.jerboa.bridge.ViewerBridge;
import fr.up.xlim.ig.jerboa.studio.modeler.JerboaModelerStudioWithInference;
import fr.up.xlim.ig.jerboa.studio.tools.JerboaInferRuleGenerator;
import fr.up.xlim.ig.jerboa.utils.JerboaRuleGeneratedImpl;
import fr.up.xlim.sic.ig.jerboa.jme.forms.JerboaModelerEditor;
import fr.up.xlim.sic.ig.jerboa.jme.forms.JerboaModelerEditorParent;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEElement;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEModeler;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERule;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;
import fr.up.xlim.sic.ig.jerboa.jme.model.util.preferences.JMEPreferences;
import fr.up.xlim.sic.ig.jerboa.jme.view.JMEElementView;
import fr.up.xlim.sic.ig.jerboa.trigger.tools.JerboaMonitorInfo;
import fr.up.xlim.sic.ig.jerboa.trigger.tools.JerboaMonitorInfoConsole;
import fr.up.xlim.sic.ig.jerboa.trigger.tools.JerboaOrbitFormatter;
import fr.up.xlim.sic.ig.jerboa.viewer.GMapViewer;
import fr.up.xlim.sic.ig.jerboa.viewer.IJerboaModelerViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaGMapArray;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.util.Pair;
import up.jerboa.exception.JerboaException;
import up.jerboa.exception.JerboaGMapDuplicateException;

/**
 * Serves as the editor's parent window and as an element view, and owns both viewers, both
 * modelers and the one rule generator they share.
 */
public class JerboaStudio implements JerboaModelerEditorParent, JMEElementView {

	private static final boolean STUDIO_MODE_DEMO_EXT = true;

	/**
	 * Main frame; change() replaces it with a new frame, so getParent, reload and close act on
	 * whichever frame was set last.
	 */
	private JFrame frameview;
	private JMEPreferences preferences;
	private JerboaModelerEditor jme;
	private GMapViewer jmvLeft;
	private GMapViewer jmvRight;

	/**
	 * Modeler behind the left viewer; inference reads from it, and convertToGMap builds both
	 * pattern copies on it.
	 */
	private JerboaModelerStudioWithInference modeler;
	/**
	 * Modeler behind the right viewer; it has its own G-map, so darts from the two viewers belong
	 * to different G-maps.
	 */
	private JerboaModelerStudioWithInference modelerRight;

	/**
	 * Editor-side model that receives inferred rules; it is reassigned from the editor after
	 * construction so that it points at the instance the editor holds.
	 */
	private JMEModeler modelered;
	private ViewerBridge bridgeLeft;
	private ViewerBridge bridgeRight;
	private int historic = 0;

	/**
	 * Ordered list of left-to-right dart pairs; row order here is the order convertToMapping
	 * reads.
	 */
	private AllAssocDarts assocdarts;

	/**
	 * Dart lists for the left and right viewers; each becomes one pattern G-map in
	 * callNewInferRules.
	 */
	private ListDartsUI leftpattern;
	private ListDartsUI rightpattern;

	private JerboaInferRuleGenerator rulegenerator;

	/**
	 * Each argument naming an existing file is loaded into the left viewer with automatic format
	 * detection; a missing path is printed and skipped. The refresh is queued on the event thread
	 * and asks for a repaint within 1000 ms and an update of the left viewer.
	 */
	public static void main(String[] args) {
		JerboaStudio studio = new JerboaStudio("JerboaModelerStudio_demo.jme");
		
		JerboaMonitorInfo worker = new JerboaMonitorInfoConsole();

		for (String path : args) {
			System.out.println("Open file: " + path);
			File file = new File(path);
			if(file.exists())
				studio.bridgeLeft.loadFile(file, FILEFORMAT.AUTO, worker );
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				studio.frameview.invalidate();
				studio.frameview.repaint(1000);
				studio.jmvLeft.updateIHM();
			}
		});
		studio.show();
	}

	/**
	 * Bundle handed to a ViewerBridge. The bridge must exist before its viewer, and the part must
	 * exist before the bridge, so the constructor creates the part with only the modeler and fills
	 * the viewer, editor and generator afterwards.
	 */
	public class JerboaStudioPart {

		protected JerboaModelerStudio modeler;
		protected GMapViewer viewer;
		protected JerboaInferRuleGenerator rulegenerator;
		protected JerboaModelerEditor editor;

		public JerboaStudioPart(JerboaModelerStudioWithInference studioModeler) {
			this.modeler = studioModeler;
		}

		public JerboaModelerStudio getModeler() {
			return modeler;
		}

		public GMapViewer getViewer() {
			return viewer;
		}

		public JerboaInferRuleGenerator getRuleGenerator() {
			return rulegenerator;
		}

		public JerboaModelerEditor getEditor() {
			return editor;
		}
	}

	/**
	 * Number of frames that carry winlis and have opened; the main frame and every frame made by
	 * change() register it.
	 */
	private static int countRootFrame = 0;
	/**
	 * windowClosed only fires once a frame is disposed, which is why every frame that registers
	 * this listener uses DISPOSE_ON_CLOSE. When the count drops to zero or below, the JVM exits.
	 */
	private static WindowListener winlis = new WindowAdapter() {
		@Override
		public void windowOpened(WindowEvent e) {
			countRootFrame++;
			System.out.println("COUNTROOTFRAME: "+countRootFrame);
		}

		@Override
		public void windowClosed(WindowEvent e) {
			countRootFrame--;
			System.out.println("COUNTROOTFRAME: "+countRootFrame);
			if(countRootFrame<=0) {
				// no more rootFrame, so I can exit the application.
				System.exit(0);
			}
		}
	};

	/**
	 * A preferences load failure is printed and construction continues. Any failure while loading
	 * the modeler file or building the viewers is wrapped in an IllegalStateException that names
	 * the file, so no half-built studio is returned.
	 */
	public JerboaStudio(String filejme) {
		preferences = new JMEPreferences();
		try {
			preferences.load();
		} catch (Exception e) {
			e.printStackTrace();
		}

		frameview = new JFrame("JerboaStudio - Viewer");
		// Created before everything else because both studio parts and the Inference actions share
		// this one generator.
		rulegenerator = new JerboaInferRuleGenerator(this);
		try {
			modelered = JerboaModelerEditor.loadModeler(new File(filejme));
			modeler = new JerboaModelerStudioWithInference(this);
			modelerRight = new JerboaModelerStudioWithInference(this);

			// The editor may hold its own modeler instance, so the field is refreshed from it on
			// the next line.
			jme = new JerboaModelerEditor(this,modelered);
			modelered = jme.getModeler();

			// Each part starts with only its modeler, because each bridge needs its part before
			// the viewer can be built.
			JerboaStudioPart leftstudio = new JerboaStudioPart(modeler);
			JerboaStudioPart rightstudio = new JerboaStudioPart(modelerRight);

			bridgeLeft = new ViewerBridge(leftstudio);
			jmvLeft = new GMapViewer(getWindowViewer(),modeler,bridgeLeft);

			bridgeRight = new ViewerBridge(rightstudio);
			jmvRight =  new GMapViewer(getWindowViewer(),modelerRight,bridgeRight);

			// Both parts share the same editor and generator but get their own viewer.
			leftstudio.editor = this.getEditor();
			rightstudio.editor = this.getEditor();
			leftstudio.viewer = this.jmvLeft;
			rightstudio.viewer = this.jmvRight;
			leftstudio.rulegenerator = getRulegenerator();
			rightstudio.rulegenerator = getRulegenerator();

			// The lists and the pair panel take the viewers, so they are built only after both
			// viewers exist.
			assocdarts = new AllAssocDarts();
			leftpattern = new ListDartsUI(jmvLeft);
			rightpattern = new ListDartsUI(jmvRight);
			
			// These helpers add controls to the left viewer, so they must run after jmvLeft is
			// created.
			makeIHMInferOnWholeGMap();
			makeIHMInferOnPartGMap();
			makeIHMAssocOrbit();
			
			// The menu is attached to the editor's own menu bar, so it appears in the Editor tab.
			JMenu infer = new JMenu("Inference");
			jme.menuBar.add(infer);
			
			JMenuItem genAllRules = new JMenuItem("Gen. all infered rules");
			JMenuItem clearAllRules = new JMenuItem("Clear all infered rules");
			infer.add(genAllRules);
			infer.add(clearAllRules);
			
			genAllRules.addActionListener(new ActionListener() {

		
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println("GENERATE infered rules");
					generateAllInferedRules();	
				}
			});
			
			clearAllRules.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println("CLEAR infered rules");
					clearAllInferedRules();
				}
			});
			
		} catch (Exception e) {
			throw new IllegalStateException("Cannot open the studio on " + filejme, e);
		}

		// Small minimum sizes let the split-pane divider move almost to either edge.
		jmvLeft.setMinimumSize(new Dimension(10, 10));
		jmvRight.setMinimumSize(new Dimension(10, 10));

		JTabbedPane maintab = new JTabbedPane();
		frameview.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		JSplitPane splitPaneViewer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jmvLeft, jmvRight);
		splitPaneViewer.setDividerSize(10);
		splitPaneViewer.setOneTouchExpandable(true);
		// A proportional divider location only takes effect once the pane has a size, so it is set
		// again after pack.
		splitPaneViewer.setDividerLocation(0.5);


		jme.setMinimumSize(new Dimension(10, 10));
		JPanel viewers = new JPanel(new BorderLayout());
		viewers.add(splitPaneViewer);

		// Parameter strip under the viewers: left dart list, pair list and right dart list, from
		// left to right.
		JPanel paraminfer = new JPanel(new BorderLayout());
		Box params = Box.createHorizontalBox();
		params.add(leftpattern);
		params.add(assocdarts);
		params.add(rightpattern);
		paraminfer.add(params,BorderLayout.CENTER);
		
		JPanel southparaminfer = new JPanel();
		JButton bntInfer = new JButton("Inference");
		bntInfer.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				callNewInferRules();
			}
		});
		// The orbit text is stored only when Set is pressed; the label says an empty text targets
		// all darts.
		JFormattedTextField orbitinfer = new JFormattedTextField(new JerboaOrbitFormatter());
		JButton bntSetorbitinfer = new JButton("Set");
		orbitinfer.setColumns(40);
		southparaminfer.add(bntInfer);
		southparaminfer.add(new JLabel(" Target orbit (empty for all): "));
		southparaminfer.add(orbitinfer);
		southparaminfer.add(bntSetorbitinfer);
		paraminfer.add(southparaminfer,BorderLayout.SOUTH);
		
		viewers.add(paraminfer,BorderLayout.SOUTH);
		
		maintab.addTab("Viewers", viewers);
		maintab.addTab("Editor", jme);

		frameview.getContentPane().add(maintab);
		frameview.pack();
		frameview.setExtendedState(JFrame.MAXIMIZED_BOTH);
		frameview.addWindowListener(winlis);
		splitPaneViewer.setDividerLocation(0.5);
		
		// Reads the raw text at click time and passes it to the generator parameters without
		// parsing it here.
		bntSetorbitinfer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getRulegenerator().getParameters().setInferenceOrbit(orbitinfer.getText());
			}
		});

		// The icon is read from the classpath and scaled to 40 by 40 pixels.
		ImageIcon img = new ImageIcon(this.getClass().getResource("/image/logo.png") );
		frameview.setIconImage( img.getImage().getScaledInstance(40, 40, Image.SCALE_SMOOTH) );

		// Runs last, after the frame and all panels are in place.
		rulegenerator.addParameters();
	}

	/**
	 * Before and After each take a snapshot of the current left G-map as a pattern, so the user
	 * edits the same G-map between the two clicks. A duplication failure is printed and leaves
	 * that pattern unchanged. Infer then runs callInferRules on these patterns.
	 */
	private void makeIHMInferOnWholeGMap() {
		JPanel panel = jmvLeft.getPanelUp();
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createLineBorder(Color.black));
		JLabel lbl = new JLabel("Fix:");
		JButton bntBefore = new JButton("Before");
		bntBefore.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					rulegenerator.setLeftPattern(modeler.getGMap());
					System.out.println("Fix Before GMap");
				} catch (JerboaGMapDuplicateException e1) {
					e1.printStackTrace();
				}
			}
		});
		JButton bntAfter = new JButton("After");
		bntAfter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					rulegenerator.setRightPattern(modeler.getGMap());
					System.out.println("Fix After GMap");
				} catch (JerboaGMapDuplicateException e1) {
					e1.printStackTrace();
				}
			}
		});
		JButton bntInfer = new JButton("Infer");
		bntInfer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callInferRules();
			}
		});
		
		p.add(lbl);
		p.add(bntBefore);
		p.add(bntAfter);
		p.add(bntInfer);
		
		panel.add(p);
	}
	
	/**
	 * Adds a second box to the left viewer's top panel; its Infer button runs the same
	 * callInferRules as the whole-G-map box.
	 */
	private void makeIHMInferOnPartGMap() {
		JPanel panel = jmvLeft.getPanelUp();
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createLineBorder(Color.black));
		JLabel lbl = new JLabel("Fix (part):");
		JButton bntBefore = new JButton("Left");
		bntBefore.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				List<JerboaDart> darts = jmvLeft.getSelectedJerboaNodes();
				System.out.println("Fix Left member as part of a GMap");
			}
		});
		JButton bntAfter = new JButton("Right");
		bntAfter.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				List<JerboaDart> darts = jmvLeft.getSelectedJerboaNodes();
				System.out.println("Fix Right member as part of a GMap");
			}
		});
		JButton bntInfer = new JButton("Infer");
		bntInfer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				callInferRules();
			}
		});
		
		p.add(lbl);
		p.add(bntBefore);
		p.add(bntAfter);
		p.add(bntInfer);
		
		panel.add(p);
	}
	
	/**
	 * Adds an "Assoc orbit" tab to the left viewer holding the Left and Right fix buttons around
	 * an orbit text field.
	 */
	private void makeIHMAssocOrbit() {
		Box vbox = Box.createVerticalBox();
		JerboaOrbitFormatter formatter = new JerboaOrbitFormatter();
		
		JPanel lpanel = new JPanel();
		JButton lfix = new JButton("Fix Left");
		
		JPanel rpanel = new JPanel();
		JButton rfix = new JButton("Fix Right");
		
		JFormattedTextField textorbit = new JFormattedTextField(formatter);
		
		lpanel.add(new JLabel("Left: "));
		lpanel.add(lfix);
		rpanel.add(new JLabel("Right: "));
		rpanel.add(rfix);
		
		vbox.add(lpanel); vbox.add(textorbit); vbox.add(rpanel);
		jmvLeft.addTab("Assoc orbit", vbox);
	}

	/**
	 * Iterates over a copy, so removing rules from the modeler cannot disturb the loop. Each
	 * rule's editor view is closed before the rule is removed, and the modeler is updated once at
	 * the end.
	 */
	protected void clearAllInferedRules() {
		List<JMERule> rules = new ArrayList<JMERule>(this.modelered.getInferedRules());
		for(JMERule r : rules) {
			System.out.println("DELETE RULE: "+r);
			this.jme.closeRule(r);
			this.modelered.removeRule(r);
		}
		modelered.update();
	}

	/**
	 * Each rule is converted twice so each viewer modeler registers its own instance. Both viewers
	 * then refresh their rule lists.
	 */
	protected void generateAllInferedRules() {
		List<JMERule> rules = modelered.getInferedRules();
		for(JMERule r : rules) {
			System.out.println("Generate RULE: "+r);
			JerboaRuleGeneratedImpl ruleop = getRulegenerator().convertToView(r);
			modeler.registerRule(ruleop);
			
			JerboaRuleGeneratedImpl ruleopRight = getRulegenerator().convertToView(r);
			modelerRight.registerRule(ruleopRight);
		}
		
		jmvLeft.updateAllRules();
		jmvRight.updateAllRules();
	}

	/**
	 * The default category name joins two random numbers from 0 to 999, for example 42 and 7 give
	 * "category427". A cancelled dialog yields null, which is passed on as is. The mapping stays
	 * empty, so this path gives the generator no dart pairs. The patterns used are those last
	 * fixed with Before and After.
	 */
	public void callInferRules() {
		System.out.println("Call the rule generator!");
		Random rand = new Random();
		String catname = JOptionPane.showInputDialog("Entrez le nom de la category: ","category"+rand.nextInt(1000)+rand.nextInt(1000));
		String rulename = JOptionPane.showInputDialog("Entrez le prefix des regles: ","");
		HashMap<Integer, Integer> mapping = new HashMap<>();
		
		List<JMERuleAtomic> rules = rulegenerator.inferAtomicRules(modelered, modeler,rulename, catname, mapping);
		System.out.println("End rule generator");
		
		for(JMERuleAtomic atomic : rules) {
			System.out.println(" ADD NEW RULE EDITOR: "+atomic.getFullName());
			modelered.addInferRule(atomic);
		}
		modelered.update();
	}
	
	
	/**
	 * Order matters: both lists are copied first, because the mapping needs both copy maps, and
	 * the raw patterns are set just before inference. The default category uses two digits from 0
	 * to 9, for example 3 and 8 give "category38".
	 */
	public void callNewInferRules() {
		System.out.println("Call the inference algorithme with part.");
		
		Pair<JerboaGMap,Map<JerboaDart, JerboaDart>> leftinfo = convertToGMap(leftpattern);
		Pair<JerboaGMap,Map<JerboaDart, JerboaDart>> rightinfo = convertToGMap(rightpattern);
		
		Map<Integer,Integer> mapping = convertToMapping(leftinfo,rightinfo);
		Random rand = new Random();
		String catname = JOptionPane.showInputDialog("Entrez le nom de la category: ",
													 "category"+rand.nextInt(10)+rand.nextInt(10));
		String rulename = JOptionPane.showInputDialog("Entrez le prefix des regles: ","");
		
		rulegenerator.setLeftPatternRaw(leftinfo.l());
		rulegenerator.setRightPatternRaw(rightinfo.l());
		
		List<JMERuleAtomic> rules = rulegenerator.inferAtomicRules(modelered, modeler, 
																   rulename, catname, mapping);
		System.out.println("End rule generator");
		
		for(JMERuleAtomic atomic : rules) {
			System.out.println(" ADD NEW RULE EDITOR: "+atomic.getFullName());
			modelered.addInferRule(atomic);
		}
		modelered.update();
	}
	
	/**
	 * For each pair row, in order, the original darts are translated to their copies and the
	 * copies' IDs are recorded left to right. For example, with the left list 12, 5, the right
	 * list 40 and the pair 12 to 40, the result is 0 to 1-less mapping 0 -> 0. Every paired dart
	 * must appear in its side's list, otherwise the lookup gives null. If two pairs share a left
	 * dart, the later pair overwrites the earlier one.
	 */
	private Map<Integer, Integer> convertToMapping(Pair<JerboaGMap, Map<JerboaDart, JerboaDart>> leftinfo,
												   Pair<JerboaGMap, Map<JerboaDart, JerboaDart>> rightinfo) {
		Component[] components = assocdarts.list.getComponents();
		
		Map<Integer,Integer> mapping = new HashMap<Integer, Integer>();
		for(Component c : components) {
			AllAssocDarts.AssocDart ad = (AllAssocDarts.AssocDart)c;
			JerboaDart oldleft = ad.left;
			JerboaDart oldright = ad.right;
			
			JerboaDart newleft = leftinfo.r().get(oldleft);
			JerboaDart newright = rightinfo.r().get(oldright);
			
			mapping.put(newleft.getID(), newright.getID());
		}
		return mapping;
	}

	/**
	 * Copies the darts listed in the panel into a new GMap built on the left modeler, one node per
	 * listed dart in list order (a dart listed twice gets one node). It returns that GMap together
	 * with the map from each listed dart to its copy. For example, if darts 12, 5 and 40 are
	 * listed, they become nodes 0, 1 and 2.
	 */
	private Pair<JerboaGMap,Map<JerboaDart, JerboaDart>> convertToGMap(ListDartsUI ui) {
		// Each child of the list is a ListDartUI row, in display order.
		Component[] leftuis = ui.list.getComponents();
		List<JerboaDart> darts = new ArrayList<JerboaDart>();

		for(Component cdui : leftuis) {
			ListDartsUI.ListDartUI dui = (ListDartsUI.ListDartUI) cdui;
			if(!darts.contains(dui.dart))
				darts.add(dui.dart);
		}

		// Copies are numbered by list position, so node IDs run from 0 to the number of distinct
		// darts minus one.
		JerboaGMap gmap = new JerboaGMapArray(modeler);
		gmap.addNodes(darts.size());
		// A dart listed twice, for example by pressing Fix after Add All, is copied once, so
		// Collectors.toMap meets no repeated key.
		Map<JerboaDart, JerboaDart> mapping = IntStream.range(0, darts.size())
						   .mapToObj(i -> new Pair<JerboaDart,JerboaDart>(darts.get(i), gmap.getNode(i))).collect(Collectors.toMap(Pair::l, Pair::r));


		// An alpha link is copied only when both ends are listed. A link to an unlisted dart is
		// dropped, and a fixed point is skipped. Each copied link is met once from each end and
		// set to the same pair both times. For example, if 12 and 5 are 0-linked, their copies 0
		// and 1 become 0-linked. If 12 is 1-linked to an unlisted dart 7, copy 0 gets no 1-link
		// here. Dimensions 0 through the modeler dimension, inclusive, are scanned.
		for(JerboaDart olddart : darts) {
			JerboaDart newdart = mapping.get(olddart);
			for(int d=0; d<=modeler.getDimension();d++) {
				JerboaDart volddart = olddart.alpha(d);
				if(olddart == volddart) continue;
				if(mapping.containsKey(volddart)) {
					JerboaDart vnewdart = mapping.get(volddart);
					newdart.setAlpha(d,vnewdart);
					vnewdart.setAlpha(d,newdart);
				}
			}
		}
		
		return new Pair<JerboaGMap,Map<JerboaDart, JerboaDart>>(gmap,mapping);
	}

	/**
	 * The title shows the edited modeler's name, followed by "*" while it has unsaved changes.
	 */
	@Override
	public void reload() {
		if(frameview!=null) {
			if(jme!=null)
				frameview.setTitle("JerboaStudio: "+jme.getModeler().getName()+( jme.getModeler().isModified()?"*":""));
			else 
				frameview.setTitle("JerboaStudio");
		}
	}

	@Override
	public void unlink() {
	}

	public JerboaInferRuleGenerator getRulegenerator() { return rulegenerator; }

	@Override
	public JMEElement getSourceElement() {
		return jme.getSourceElement();
	}

	public Window getWindowViewer() {
		return frameview;
	}

	@Override
	public Window getParent() {
		return frameview;
	}

	/**
	 * Opens a separate frame for the given editor, maximized if the preferences ask for it. It
	 * registers the shared listener so the frame counts toward exit, and makes it the current
	 * frame. The previous frame is not disposed here.
	 */
	@Override
	public void change(JerboaModelerEditor jme) {
		JFrame frame;
		System.out.println("FRAME IS NULL IN PARENT");
		frame = new JFrame("JerboaModelerEditor: " + jme.getModeler().getName());
		if (preferences.getMaximizeWindow()) {
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(jme);
		frame.pack();
		frame.addWindowListener(winlis);
		frame.setVisible(true);
		frameview =frame;
	}

	@Override
	public JerboaModelerEditorParent newWindow(JerboaModelerEditor jme) {
		return this;
	}

	/**
	 * Disposing the current frame fires windowClosed, which may exit the application if no other
	 * counted frame is open.
	 */
	@Override
	public void close() {
		frameview.setVisible(false);
		frameview.dispose();
	}

	@Override
	public JMEPreferences getPreferences() {
		return preferences;
	}
	
	public JerboaModelerStudioWithInference getModeler() { return this.modeler; }
	public IJerboaModelerViewer getViewer() { return this.jmvLeft; }
	public JerboaModelerEditor getEditor() { return this.jme; }

	private void show() {
		frameview.setVisible(true);
	}

	/**
	 * Panel listing dart pairs, one AssocDart row per pair; assocsize and its label always mirror
	 * the row count.
	 */
	protected class AllAssocDarts extends JPanel {

		/**
		 * One row holding a left dart from the left viewer and a right dart from the right viewer.
		 */
		protected class AssocDart extends JPanel {

			private static final long serialVersionUID = 490674705478627206L;
			private JerboaDart left;
			private JerboaDart right;
			private JButton del;
			private JButton sel;

			public AssocDart(JerboaDart l, JerboaDart r) {
				setBorder(BorderFactory.createLineBorder(Color.black));
				this.left = l;
				this.right = r;
				this.del = new JButton("Delete");
				this.sel = new JButton("Select");

				// Adds both darts to the current selections without clearing what is already
				// selected.
				this.sel.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						List<JerboaDart> ll = new ArrayList<JerboaDart>();
						ll.add(left);
						jmvLeft.addDartSelection(ll);
						List<JerboaDart> lr = new ArrayList<JerboaDart>();
						lr.add(right);
						jmvRight.addDartSelection(lr);
					}
				});

				this.del.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						removeAssoc(AssocDart.this);
					}
				});

				JLabel label = new JLabel( left.getID() + " =====>>> "+ right.getID() );

				add(label);
				add(sel);
				add(del);
			}

		}

		private static final long serialVersionUID = -339719005937738710L;
		private JPanel topbar;
		private JLabel lassocsize;
		private JButton fixAssoc;
		private JButton selAssoc;
		private JButton deselAssoc;
		private JButton vertAssoc;
		private JButton faceAssoc;
		private JButton orbAssoc;
		private JButton clearAssoc;
		
		private int assocsize;
		private JScrollPane scrollpane;
		private Box list;

		public AllAssocDarts() {
			topbar = new JPanel();
			lassocsize = new JLabel("0");
			fixAssoc = new JButton("Add assoc");
			selAssoc = new JButton("Select all assocs");
			deselAssoc = new JButton("Deselect all assocs");
			vertAssoc = new JButton("Assoc <1,2,3>");
			faceAssoc = new JButton("Assoc <0,1>");
			orbAssoc = new JButton("Assoc orbit");
			clearAssoc = new JButton("Clear assoc");

			topbar.add(new JLabel("Size: "));
			topbar.add(lassocsize);
			topbar.add(fixAssoc);
			topbar.add(selAssoc);
			topbar.add(deselAssoc);
			topbar.add(vertAssoc);
			topbar.add(faceAssoc);
			topbar.add(orbAssoc);
			topbar.add(clearAssoc);

			assocsize = 0;
			list = Box.createVerticalBox();
			scrollpane = new JScrollPane(list);

			setLayout(new BorderLayout());
			add(topbar, BorderLayout.NORTH);
			add(scrollpane, BorderLayout.CENTER);
			scrollpane.setPreferredSize(new Dimension(100, 150));
			
			// Pairs selected darts by position, for example left [3, 8] and right [10, 11] give 3
			// to 10 and 8 to 11, so selection order matters. If the counts differ, an error is
			// shown and nothing is added.
			fixAssoc.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					List<JerboaDart> lefts = jmvLeft.getSelectedJerboaNodes();
					List<JerboaDart> rights = jmvRight.getSelectedJerboaNodes();

					if (lefts.size() == rights.size()) {
						for (int i = 0; i < lefts.size(); i++) {
							JerboaDart l = lefts.get(i);
							JerboaDart r = rights.get(i);
							addAssoc(l, r);
						}
					} else {
						JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right gmap", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			
			selAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Component[] childs = list.getComponents();
					for(Component c : childs) {
						AssocDart ad = (AssocDart)c;
						addSelectAssoc(ad);
					}
				}
			});
			
			deselAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Component[] childs = list.getComponents();
					for(Component c : childs) {
						AssocDart ad = (AssocDart)c;
						deselSelectAssoc(ad);
					}
				}
			});
			
			
			// For each positional pair of selected darts, the <0,1> orbits of both are paired by
			// position. A size mismatch or an orbit failure only skips that pair; the loop goes on
			// with the next one.
			faceAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					List<JerboaDart> lefts = jmvLeft.getSelectedJerboaNodes();
					List<JerboaDart> rights = jmvRight.getSelectedJerboaNodes();
					
					JerboaOrbit orbFace = JerboaOrbit.orbit(0, 1);

					if (lefts.size() == rights.size()) {
						for (int i = 0; i < lefts.size(); i++) {
							JerboaDart l = lefts.get(i);
							JerboaDart r = rights.get(i);
							try {
								List<JerboaDart> leftorb = jmvLeft.getGMap().orbit(l, orbFace);
								List<JerboaDart> rightorb = jmvRight.getGMap().orbit(r, orbFace);
								if(leftorb.size() == rightorb.size()) {
									for(int j=0;j<leftorb.size();j++) {
										JerboaDart dl = leftorb.get(j);
										JerboaDart dr = rightorb.get(j);
										addAssoc(dl, dr);
									}
								} else {
									JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right orbits", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
								}
							} catch (JerboaException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right gmap", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			
			
			
			// Same as the <0,1> action but with the orbit <1,2,3>, so whole neighbourhoods around
			// each selected pair are paired dart by dart.
			vertAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					List<JerboaDart> lefts = jmvLeft.getSelectedJerboaNodes();
					List<JerboaDart> rights = jmvRight.getSelectedJerboaNodes();
					
					JerboaOrbit orbFace = JerboaOrbit.orbit(1, 2, 3);

					if (lefts.size() == rights.size()) {
						for (int i = 0; i < lefts.size(); i++) {
							JerboaDart l = lefts.get(i);
							JerboaDart r = rights.get(i);
							try {
								List<JerboaDart> leftorb = jmvLeft.getGMap().orbit(l, orbFace);
								List<JerboaDart> rightorb = jmvRight.getGMap().orbit(r, orbFace);
								if(leftorb.size() == rightorb.size()) {
									for(int j=0;j<leftorb.size();j++) {
										JerboaDart dl = leftorb.get(j);
										JerboaDart dr = rightorb.get(j);
										addAssoc(dl, dr);
									}
								} else {
									JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right orbits", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
								}
							} catch (JerboaException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right gmap", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			
			// Asks for an orbit (default "<1 , 2 >") once, before checking selection sizes, then
			// pairs orbit darts by position as the fixed-orbit actions do.
			orbAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					List<JerboaDart> lefts = jmvLeft.getSelectedJerboaNodes();
					List<JerboaDart> rights = jmvRight.getSelectedJerboaNodes();
					
					String sorbit = JOptionPane.showInputDialog("Input orbit: ", "<1 , 2 >");
					JerboaOrbit orbFace = JerboaOrbit.parseOrbit(sorbit);

					if (lefts.size() == rights.size()) {
						for (int i = 0; i < lefts.size(); i++) {
							JerboaDart l = lefts.get(i);
							JerboaDart r = rights.get(i);
							try {
								List<JerboaDart> leftorb = jmvLeft.getGMap().orbit(l, orbFace);
								List<JerboaDart> rightorb = jmvRight.getGMap().orbit(r, orbFace);
								if(leftorb.size() == rightorb.size()) {
									for(int j=0;j<leftorb.size();j++) {
										JerboaDart dl = leftorb.get(j);
										JerboaDart dr = rightorb.get(j);
										addAssoc(dl, dr);
									}
								} else {
									JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right orbits", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
								}
							} catch (JerboaException e1) {
								e1.printStackTrace();
							}
						}
					} else {
						JOptionPane.showMessageDialog(frameview, "Unmatched assoc size between left and right gmap", "Error: assoc!", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			
			// Removes every row and resets the count, which becomes 0.
			clearAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					list.removeAll();
					assocsize = list.getComponentCount();
					lassocsize.setText("" + assocsize);
					list.repaint();
					list.invalidate();
				}
			});
			
		}
		
		
		/**
		 * No duplicate check: the same pair can be listed twice, and convertToMapping then writes
		 * the same key twice.
		 */
		public void addAssoc(JerboaDart left, JerboaDart right) {
			AssocDart ad = new AssocDart(left,right);
			list.add(ad);
			assocsize = list.getComponentCount();
			lassocsize.setText("" + assocsize);
		}

		/**
		 * Removes one row and refreshes the count label.
		 */
		protected void removeAssoc(AssocDart assocDart) {
			list.remove(assocDart);
			assocsize = list.getComponentCount();
			lassocsize.setText("" + assocsize);
		}

		/**
		 * Adds the pair's darts to each viewer's selection; deselSelectAssoc mirrors this by
		 * removing them.
		 */
		private void addSelectAssoc(AssocDart ad) {
			List<JerboaDart> lassoc = new ArrayList<JerboaDart>();
			lassoc.add(ad.left);
			jmvLeft.addDartSelection(lassoc);

			List<JerboaDart> rassoc = new ArrayList<JerboaDart>();
			rassoc.add(ad.right);
			jmvRight.addDartSelection(rassoc);
		}
		private void deselSelectAssoc(AssocDart ad) {
			List<JerboaDart> lassoc = new ArrayList<JerboaDart>();
			lassoc.add(ad.left);
			jmvLeft.delDartSelection(lassoc);

			List<JerboaDart> rassoc = new ArrayList<JerboaDart>();
			rassoc.add(ad.right);
			jmvRight.delDartSelection(rassoc);
		}
	}
	
	
	
	/**
	 * Ordered list of darts from one viewer. A dart may be listed more than once; convertToGMap
	 * keeps only the first occurrence.
	 */
	protected class ListDartsUI extends JPanel {

		/**
		 * One row for a single dart; Select adds it to the owning viewer's selection and Delete
		 * removes the row.
		 */
		protected class ListDartUI extends JPanel {
			
			private static final long serialVersionUID = 490674705478627206L;
			private JerboaDart dart;
			private JButton del;
			private JButton sel;

			public ListDartUI(JerboaDart l) {
				this.dart = l;
				this.del = new JButton("Delete");
				this.sel = new JButton("Select");

				this.sel.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						List<JerboaDart> ll = new ArrayList<JerboaDart>();
						ll.add(dart);
						viewer.addDartSelection(ll);
					}
				});

				this.del.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						removeDart(ListDartUI.this);
					}
				});

				// The label shows the dart's ID in its own G-map.
				JLabel label = new JLabel( "Dart: "+ dart.getID() );

				add(label);
				add(sel);
				add(del);
			}

		}

		private static final long serialVersionUID = -7452631012156313770L;
		private JPanel topbar;
		private JLabel lassocsize;
		private JButton fixListBnt;
		private JButton addall;
		private JButton clearall;
		private JButton selAssoc;
		private JButton deselAssoc;
		
		private int assocsize;
		private JScrollPane scrollpane;
		private Box list;
		private GMapViewer viewer;

		public ListDartsUI(GMapViewer viewer) {
			setBorder(BorderFactory.createLineBorder(Color.black));

			this.viewer = viewer;
			topbar = new JPanel();
			lassocsize = new JLabel("0");
			addall = new JButton("Add All");
			fixListBnt = new JButton("Fix");
			
			selAssoc = new JButton("Select all");
			deselAssoc = new JButton("Deselect all");
			clearall = new JButton("Clear All");

			topbar.add(new JLabel("Size: "));
			topbar.add(lassocsize);
			topbar.add(addall);
			topbar.add(fixListBnt);
			topbar.add(selAssoc);
			topbar.add(deselAssoc);
			topbar.add(clearall);

			assocsize = 0;
			list = Box.createVerticalBox();
			scrollpane = new JScrollPane(list);

			setLayout(new BorderLayout());
			add(topbar, BorderLayout.NORTH);
			add(scrollpane, BorderLayout.CENTER);
			scrollpane.setPreferredSize(new Dimension(100, 150));
			
			// Lists every dart of the viewer's G-map on each press, so pressing twice, or after
			// Fix, lists darts again.
			addall.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					JerboaGMap gmap = viewer.getGMap();
					for(JerboaDart d : gmap) {
						addDart(d);
					}
				}
			});
			
			// Appends the viewer's current selection in selection order.
			fixListBnt.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					List<JerboaDart> lefts = viewer.getSelectedJerboaNodes();
					for (int i = 0; i < lefts.size(); i++) {
						JerboaDart l = lefts.get(i);
						addDart(l);
					}
				}
			});
			
			
			selAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Component[] childs = list.getComponents();
					for(Component c : childs) {
						ListDartUI ad = (ListDartUI)c;
						selectListDartUI(ad);
					}
				}
			});
			
			deselAssoc.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Component[] childs = list.getComponents();
					for(Component c : childs) {
						ListDartUI ad = (ListDartUI)c;
						deselectListDartUI(ad);
					}
				}
			});
			
			// getComponents returns an array, so removing rows inside the loop does not skip any.
			clearall.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Component[] childs = list.getComponents();
					for(Component c : childs) {
						ListDartUI ad = (ListDartUI)c;
						removeDart(ad);
					}
				}
			});
			
		}
		
		
		/**
		 * Appends a row and refreshes the count label; no duplicate check is made here.
		 */
		public void addDart(JerboaDart left) {
			ListDartUI ad = new ListDartUI(left);
			list.add(ad);
			assocsize = list.getComponentCount();
			lassocsize.setText("" + assocsize);
		}

		protected void removeDart(ListDartUI assocDart) {
			list.remove(assocDart);
			assocsize = list.getComponentCount();
			lassocsize.setText("" + assocsize);
		}

		/**
		 * Adds the row's dart to the viewer selection; deselectListDartUI removes it the same way.
		 */
		private void selectListDartUI(ListDartUI ad) {
			List<JerboaDart> lassoc = new ArrayList<JerboaDart>();
			lassoc.add(ad.dart);
			viewer.addDartSelection(lassoc);
		}
		private void deselectListDartUI(ListDartUI ad) {
			List<JerboaDart> lassoc = new ArrayList<JerboaDart>();
			lassoc.add(ad.dart);
			viewer.delDartSelection(lassoc);
		}
	}
	


}
