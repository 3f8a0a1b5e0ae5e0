/*
 * Lays out the darts of a display graph with a force-directed scheme: every pair of darts pushes
 * apart, each dart is pulled toward its neighbours, and each move is capped by a temperature that
 * shrinks every round. Positions are read from the darts once, refined in local maps for 200
 * rounds, then rounded and written back, so the darts change only at the end.
 */
package fr.up.xlim.ig.jerboa.studio.graph.display;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayGraph;

import java.util.Collections;
import java.util.HashMap;

public class JMSFruchtermanReingold implements JMSDisplayable {

	private JMSDisplayGraph dGraph;
	
	public JMSFruchtermanReingold(JMSDisplayGraph d) {
		this.dGraph = d;
	}
		
	public JMSDisplayGraph getdGraph() {
		return dGraph;
	}
	
	@Override
	public void computeDisplay() {

		// Initialisation
	    int V = dGraph.size();
	    int area = (400 * (1+(int)Math.sqrt(V/4))) * (200 * (1+(int)Math.sqrt(V/4)));
	    // The canvas grows in steps with the dart count: for V = 10, V/4 is 2 by integer division,
	    // its square root truncates to 1, so W = 800 and H = 400.
	    int W = (400 * (1+(int)Math.sqrt(V/4)));
	    int H = (200 * (1+(int)Math.sqrt(V/4)));
	    // Ideal distance: repulsion is k²/d and attraction d²/k, so the two balance at d = k = 80.
	    int k = 80;
	    // W/5 is integer division before widening; for W = 800 the first cap on a move is 160 per
	    // axis.
	    double temp = W/5;
	    HashMap<JMSDisplayDart, Double> posX = new HashMap<>();
	    HashMap<JMSDisplayDart, Double> posY = new HashMap<>();
	    HashMap<JMSDisplayDart, Double> dispX = new HashMap<>();
	    HashMap<JMSDisplayDart, Double> dispY = new HashMap<>();
	    
	    for(JMSDisplayDart ddart : dGraph.getDarts()) {
	    	posX.put(ddart, (double) ddart.getX());
	    	posY.put(ddart, (double) ddart.getY());
	    }
	    
	    for(int iter=0; iter<200; iter++) {
	    	for(JMSDisplayDart v : dGraph.getDarts()) {
	    		dispX.put(v, 0.);
	    		dispY.put(v, 0.);
	    		
	    		for(JMSDisplayDart u : dGraph.getDarts()) {
	    			if(!u.equals(v)) {
	    				double deltax = posX.get(v) - posX.get(u);
	    				double deltay = posY.get(v) - posY.get(u);
	    				double deltaNorm = norm(deltax, deltay);
	    				dispX.compute(v, (key, value) -> value + (deltax/deltaNorm)*forceR(deltaNorm, k));
	    				dispY.compute(v, (key, value) -> value + (deltay/deltaNorm)*forceR(deltaNorm, k));
	    			}
	    		}
	    		
	    		// A dart listed as its own neighbour gives zero deltas, and the 0.05 floor in norm
	    		// turns that into no pull instead of a division by zero.
	    		for(JMSDisplayDart u : v.getNeighboursUpToLoops()) {
	    			double deltax = posX.get(v) - posX.get(u);
    				double deltay = posY.get(v) - posY.get(u);
    				double deltaNorm = norm(deltax, deltay);
    				dispX.compute(v, (key, value) -> value - (deltax/deltaNorm)*forceA(deltaNorm, k));
    				dispY.compute(v, (key, value) -> value - (deltay/deltaNorm)*forceA(deltaNorm, k));
	    		}
	    	}
	    	
	    	// Every displacement was summed from the same positions before any dart moves here, so
	    	// the order in which darts are visited does not change the result.
	    	for(JMSDisplayDart v : dGraph.getDarts()) {
	    		// Each axis is clamped on its own to the range minus temp to plus temp.
	    		double disp_v_x = Math.signum(dispX.get(v)) * Math.min(Math.abs(dispX.get(v)), temp);
	    		double disp_v_y = Math.signum(dispY.get(v)) * Math.min(Math.abs(dispY.get(v)), temp);
	    		
	    		posX.compute(v, (key, value) -> Math.min(W, value + disp_v_x));
	    		posY.compute(v, (key, value) -> Math.min(H, value + disp_v_y));
	    	}
	    	
	    	// Positions are capped only from above, so any negative values are removed by shifting
	    	// every dart by the minimum, which keeps the shape of the layout.
	    	double minOffsetX = Collections.min(posX.values());
	    	if(minOffsetX < 0.) {
	    		for(JMSDisplayDart v : dGraph.getDarts()) {
		    		posX.compute(v, (key, value) -> value - minOffsetX);    		
		    	}
	    	}
	    	
	    	double minOffsetY = Collections.min(posY.values());
	    	if(minOffsetY < 0.) {
	    		for(JMSDisplayDart v : dGraph.getDarts()) {
		    		posY.compute(v, (key, value) -> value - minOffsetY);    		
		    	}
	    	}
	    	
	    	// After 200 rounds at 0.75 the cap is tiny, so late rounds barely move anything.
	    	temp *= 0.75;
	    	
	    }
	    
	    for(JMSDisplayDart v : dGraph.getDarts()) {
    		v.setPosition((int) Math.round(posX.get(v)), (int) Math.round(posY.get(v)));    		
    	}
	}
	
	private double forceA(double x, double k) {
		return force(x, k);
	}
	
	private double forceR(double x, double k) {
		return force(k, x);
	}
	
	private double force(double num, double denom) {
		return (num*num)/denom;
	}
	
	private double norm(double a, double b) {
		return Math.max(Math.sqrt(a*a + b*b), 0.05);
	}
}
