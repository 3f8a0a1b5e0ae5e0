/*
 * Builds a new layer between two sheets of faces, one matched from hook n0 and one from hook n2.
 * The left pattern takes the <0,1,2> orbit of each hook together with its α3 neighbour (n1, n3).
 * The right side keeps those four nodes, cuts the α2 links inside n0 and n2, and fills the gap
 * with created nodes chained
 * n0-α2-n8-α1-n7-α0-n6-α1-n5-α2-n4-α3-n9-α2-n10-α1-n11-α0-n12-α1-n13-α2-n2. Each created node gets
 * its embedding values from an inner expression class, and these classes read the matched darts
 * through the shared field curleftPattern.
 */
package fr.up.xlim.ig.jerboa.studio.geologie;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
import fr.up.xlim.ig.jerboa.studio.JerboaModelerStudio;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.core.JerboaRuleResult;
import up.jerboa.core.rule.JerboaInputHooksGeneric;
import up.jerboa.core.rule.JerboaRowPattern;
import up.jerboa.core.rule.JerboaRuleExpression;
import up.jerboa.core.rule.JerboaRuleNode;
import up.jerboa.core.util.JerboaRuleGenerated;
import up.jerboa.exception.JerboaException;

/**
 * Every node's embedding value is computed per matched row, so a row of the n0 orbit is paired
 * with the row in the same position of the n2 orbit. Both hook orbits therefore have to line up
 * dart by dart for the midpoints and copied values to pair the intended darts.
 */
public class AddOneLayer extends JerboaRuleGenerated {

    /**
     * Holds the row most recently passed to any expression's compute, and is overwritten on each
     * call. The n0()..n3() accessors below read it, so they only see a row after some expression
     * has run.
     */
    private transient JerboaRowPattern curleftPattern;

    /**
     * The modeler is later cast back to JerboaModelerStudio by every getEmbedding, which is why
     * the constructor takes that type rather than a generic modeler.
     */
    public AddOneLayer(JerboaModelerStudio modeler) throws JerboaException {
        super(modeler, "AddOneLayer", "geologie");

        // Left node indices 0..3 are the column numbers that getNode(i) uses in the expressions,
        // so n0 is column 0 and n2 is column 2.
        JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2), 3);
        JerboaRuleNode ln1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2), 3);
        JerboaRuleNode ln2 = new JerboaRuleNode("n2", 2, JerboaOrbit.orbit(0,1,2), 3);
        JerboaRuleNode ln3 = new JerboaRuleNode("n3", 3, JerboaOrbit.orbit(0,1,2), 3);
        left.add(ln0);
        left.add(ln1);
        left.add(ln2);
        left.add(ln3);
        // Hook order fixes the column order of the input: the first hook column is n0 and the
        // second is n2, matching the order in applyRule.
        hooks.add(ln0);
        hooks.add(ln2);

        // These α3 arcs require each hook to have an α3 neighbour in the matched object, and that
        // neighbour becomes n1 or n3.
        ln1.setAlpha(3, ln0);
        ln2.setAlpha(3, ln3);
        // A -1 in a right orbit drops that dimension from the copied orbit, so the node's link of
        // that dimension comes only from the explicit arcs below. rn0 and rn2 keep α0 and α1 but
        // get new α2 partners (rn8, rn13).
        JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,-1), 3);
        JerboaRuleNode rn1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2), 3);
        // rn4 and rn9 are two face copies stuck together by α3 (see below), forming the new middle
        // sheet. Each copies the <0,1> part of the hook orbit and gets a colour, an orientation
        // and a normal.
        JerboaRuleNode rn4 = new JerboaRuleNode("n4", 2, JerboaOrbit.orbit(0,1,-1), 3, new AddOneLayerExprRn4color(), new AddOneLayerExprRn4orient(), new AddOneLayerExprRn4normal());
        JerboaRuleNode rn9 = new JerboaRuleNode("n9", 3, JerboaOrbit.orbit(0,1,-1), 3, new AddOneLayerExprRn9color(), new AddOneLayerExprRn9orient(), new AddOneLayerExprRn9normal());
        JerboaRuleNode rn2 = new JerboaRuleNode("n2", 4, JerboaOrbit.orbit(0,1,-1), 3);
        JerboaRuleNode rn3 = new JerboaRuleNode("n3", 5, JerboaOrbit.orbit(0,1,2), 3);
        // rn8, rn10, rn5 and rn13 keep α0 and α3 but not α1, so their α1 partners are the vertical
        // nodes rn7, rn11, rn6 and rn12.
        JerboaRuleNode rn8 = new JerboaRuleNode("n8", 6, JerboaOrbit.orbit(0,-1,3), 3, new AddOneLayerExprRn8orient(), new AddOneLayerExprRn8normal());
        JerboaRuleNode rn10 = new JerboaRuleNode("n10", 7, JerboaOrbit.orbit(0,-1,3), 3, new AddOneLayerExprRn10color(), new AddOneLayerExprRn10orient());
        // These four nodes keep α2 and α3 and drop α0; rn7/rn6 and rn11/rn12 are paired by α0
        // below.
        JerboaRuleNode rn7 = new JerboaRuleNode("n7", 8, JerboaOrbit.orbit(-1,2,3), 3, new AddOneLayerExprRn7orient());
        JerboaRuleNode rn11 = new JerboaRuleNode("n11", 9, JerboaOrbit.orbit(-1,2,3), 3, new AddOneLayerExprRn11orient());
        JerboaRuleNode rn6 = new JerboaRuleNode("n6", 10, JerboaOrbit.orbit(-1,2,3), 3, new AddOneLayerExprRn6orient());
        JerboaRuleNode rn12 = new JerboaRuleNode("n12", 11, JerboaOrbit.orbit(-1,2,3), 3, new AddOneLayerExprRn12orient());
        // rn5 is the only node given a position. Its value is the midpoint of the two hook
        // positions, so the new vertices lie halfway between the n0 and n2 sheets.
        JerboaRuleNode rn5 = new JerboaRuleNode("n5", 12, JerboaOrbit.orbit(0,-1,3), 3, new AddOneLayerExprRn5position(), new AddOneLayerExprRn5color(), new AddOneLayerExprRn5orient());
        JerboaRuleNode rn13 = new JerboaRuleNode("n13", 13, JerboaOrbit.orbit(0,-1,3), 3, new AddOneLayerExprRn13orient(), new AddOneLayerExprRn13normal());
        // The order of right.add defines the right indices 0..13 that reverseAssoc and
        // attachedNode switch on. Inserting a node here shifts those indices and would misalign
        // both tables.
        right.add(rn0);
        right.add(rn1);
        right.add(rn4);
        right.add(rn9);
        right.add(rn2);
        right.add(rn3);
        right.add(rn8);
        right.add(rn10);
        right.add(rn7);
        right.add(rn11);
        right.add(rn6);
        right.add(rn12);
        right.add(rn5);
        right.add(rn13);

        // The kept α3 links between n1/n0 and n2/n3 are restated so the matched volumes stay glued
        // to their neighbours.
        rn1.setAlpha(3, rn0);
        rn2.setAlpha(3, rn3);
        // From here the arcs form the chain n0→n8→n7→n6→n5→n4 on the n0 side and
        // n2→n13→n12→n11→n10→n9 on the n2 side. The chain alternates α2, α1, α0, α1, α2, so each
        // side builds a band of side faces.
        rn8.setAlpha(2, rn0);
        rn10.setAlpha(2, rn9);
        rn7.setAlpha(1, rn8);
        rn11.setAlpha(1, rn10);
        rn6.setAlpha(0, rn7);
        rn12.setAlpha(0, rn11);
        rn5.setAlpha(1, rn6);
        // rn5 is linked to rn4 by α2, so the midpoint vertex of the n0-side band is shared with
        // the middle sheet.
        rn5.setAlpha(2, rn4);
        rn13.setAlpha(1, rn12);
        rn13.setAlpha(2, rn2);
        // This single α3 arc joins the two bands. Along it the flags !n0.orient (rn4) and
        // !n2.orient (rn9) alternate only when n0 and n2 carry opposite orientation flags.
        rn4.setAlpha(3, rn9);

        // These are called last, once every node and arc has been added, so they work on the
        // finished graph.
        computeEfficientTopoStructure();
        computeSpreadOperation();
    }

    @Override
    public int reverseAssoc(int i) {
        // Maps a right index to the left node it keeps: 0→0, 1→1, 4→2 (n2) and 5→3 (n3). Created
        // nodes return -1.
        switch(i) {
            case 0 : return 0;
            case 1 : return 1;
            case 2 : return -1;
            case 3 : return -1;
            case 4 : return 2;
            case 5 : return 3;
            case 6 : return -1;
            case 7 : return -1;
            case 8 : return -1;
            case 9 : return -1;
            case 10 : return -1;
            case 11 : return -1;
            case 12 : return -1;
            case 13 : return -1;
            default : return -1;
        }
    }

    // n0 and n1 go with hook n0, n2 and n3 with hook n2, and a created node with the hook whose side
    // it is nearer to through the right arcs.
    @Override
    public int attachedNode(int i) {
        switch(i) {
            case 0 : return 0;
            case 1 : return 0;
            case 2 : return 0;
            case 3 : return 2;
            case 4 : return 2;
            case 5 : return 2;
            case 6 : return 0;
            case 7 : return 2;
            case 8 : return 0;
            case 9 : return 2;
            case 10 : return 0;
            case 11 : return 2;
            case 12 : return 0;
            case 13 : return 2;
            default : return -1;

        }
    }

    /**
     * Shortcut that wraps the two hook darts as single-dart columns and calls the generic
     * applyRule. The argument order must match hook order, n0 then n2.
     */
    public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0, JerboaDart n2) throws JerboaException {
        JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
        ____jme_hooks.addCol(n0);
        ____jme_hooks.addCol(n2);

        return applyRule(gmap, ____jme_hooks);
    }

    /**
     * The middle-sheet copy on the n0 side takes a fixed colour, the same one that rn9 uses.
     */
    private class AddOneLayerExprRn4color implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            // Every compute stores its row in the shared field before reading it, so helpers and
            // later reads see the current row.
            curleftPattern = leftPattern;
            return new Color3( 0.514f , 0.298f , 0.984f , 1.0f);
        }

        @Override
        public String getName() {
            return "color";
        }

        @Override
        public int getEmbedding() {
            // Tells the engine which embedding the value fills, by looking up the colour
            // embedding's ID on the modeler.
            return ((JerboaModelerStudio)modeler).getColor().getID();
        }
    }



    private class AddOneLayerExprRn4orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // ebd(2) is read as the Boolean orientation flag. Since rn4 is linked to n0 through α2
            // links in the chain, its flag is the inverse of n0's.
            return !((Boolean)curleftPattern.getNode(0).ebd(2));
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn4normal implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // The normal of the n0-side copy is taken from the n2 dart of the same row, not from
            // n0.
            return curleftPattern.getNode(2).ebd(3);
        }

        @Override
        public String getName() {
            return "normal";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getNormal().getID();
        }
    }



    private class AddOneLayerExprRn9color implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // Same fixed colour as rn4, so both sides of the middle sheet match.
            return new Color3( 0.514f , 0.298f , 0.984f , 1.0f);
        }

        @Override
        public String getName() {
            return "color";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getColor().getID();
        }
    }



    private class AddOneLayerExprRn9orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn9 sits on the n2 side, so its flag is the inverse of n2's flag, matching the other
            // n2-side nodes.
            return !((Boolean)curleftPattern.getNode(2).ebd(2));
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn9normal implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // The mirror of rn4: the n2-side copy takes n0's normal (ebd(3)).
            return curleftPattern.getNode(0).ebd(3);
        }

        @Override
        public String getName() {
            return "normal";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getNormal().getID();
        }
    }



    private class AddOneLayerExprRn8orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn8 is the α2 neighbour of n0, so its flag is the opposite of n0's.
            return !((Boolean)curleftPattern.getNode(0).ebd(2));
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn8normal implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // Builds an edge vector from n0's position (ebd(0)) and the position of n0's α0
            // neighbour. For this to work, the matched dart's α0 neighbour must carry a Point3
            // position.
            Point3 p = new Point3((Point3)curleftPattern.getNode(0).ebd(0), (Point3)curleftPattern.getNode(0).alpha(0).ebd(0));
            // Crossing the edge vector with n0's normal (ebd(3)) gives a vector perpendicular to
            // both, which is used as the side face's normal.
            Point3 r = p.cross((Point3)curleftPattern.getNode(0).ebd(3));
            return new Normal3(r);
        }

        @Override
        public String getName() {
            return "normal";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getNormal().getID();
        }
    }



    private class AddOneLayerExprRn10color implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn10 and rn5 share this second fixed colour, which differs from the middle sheet's
            // colour.
            return new Color3( 0.749f , 0.749f , 0.749f ,0.784f );
        }

        @Override
        public String getName() {
            return "color";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getColor().getID();
        }
    }



    private class AddOneLayerExprRn10orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn10 is α2 away from rn9 (!n2), so it returns n2's own flag unchanged.
            return curleftPattern.getNode(2).ebd(2);
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn7orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn7 is two links (α2, α1) from n0, so it takes n0's flag.
            return curleftPattern.getNode(0).ebd(2);
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn11orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn11 is α1 from rn10 (n2's flag), so its flag is inverted.
            return !((Boolean)curleftPattern.getNode(2).ebd(2));
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn6orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn6 is α0 from rn7 (n0's flag), so its flag is inverted.
            return !((Boolean)curleftPattern.getNode(0).ebd(2));
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn12orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn12 is α0 from rn11 (!n2), so it returns n2's flag.
            return curleftPattern.getNode(2).ebd(2);
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn5position implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // For example, hook positions (0,0,0) and (0,0,2) give (0,0,1). Both ebd(0) values
            // must be Point3, or the cast throws.
            return Point3.middle((Point3)curleftPattern.getNode(0).ebd(0), (Point3)curleftPattern.getNode(2).ebd(0));
        }

        @Override
        public String getName() {
            return "position";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getPosition().getID();
        }
    }



    private class AddOneLayerExprRn5color implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // Same fixed colour as rn10, so the new side bands are coloured alike.
            return new Color3( 0.749f , 0.749f , 0.749f ,0.784f );
        }

        @Override
        public String getName() {
            return "color";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getColor().getID();
        }
    }



    private class AddOneLayerExprRn5orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn5 is α1 from rn6 (!n0), so it returns n0's own flag, and its α2 partner rn4 then
            // flips it again.
            return curleftPattern.getNode(0).ebd(2);
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn13orient implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // rn13 is the α2 neighbour of n2, so its flag is the opposite of n2's.
            return !((Boolean)curleftPattern.getNode(2).ebd(2));
        }

        @Override
        public String getName() {
            return "orient";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getOrient().getID();
        }
    }



    private class AddOneLayerExprRn13normal implements JerboaRuleExpression {
        @Override
        public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
            curleftPattern = leftPattern;
            // Mirrors rn8's normal on the n2 side, using n2, its α0 neighbour's position and n2's
            // normal.
            Point3 p = new Point3((Point3)curleftPattern.getNode(2).ebd(0), (Point3)curleftPattern.getNode(2).alpha(0).ebd(0));
            Point3 r = p.cross((Point3)curleftPattern.getNode(2).ebd(3));
            return new Normal3(r);
        }

        @Override
        public String getName() {
            return "normal";
        }

        @Override
        public int getEmbedding() {
            return ((JerboaModelerStudio)modeler).getNormal().getID();
        }
    }



    /**
     * These accessors return the darts of the row last stored in curleftPattern, so calling them
     * before any expression has run finds the field still null.
     */
    private JerboaDart n0() {
        return curleftPattern.getNode(0);
    }

    private JerboaDart n1() {
        return curleftPattern.getNode(1);
    }

    private JerboaDart n2() {
        return curleftPattern.getNode(2);
    }

    private JerboaDart n3() {
        return curleftPattern.getNode(3);
    }

}
