/*
 * Lays out a display graph with a spring model in which each pair's rest length and stiffness come
 * from its graph distance. The constructor takes all pairwise distances from the graph;
 * computeDisplay seeds positions from the darts, builds per-pair length, stiffness and gradient
 * tables, then repeatedly moves the dart with the largest energy gradient by Newton steps. The
 * fields are shared between these helpers, so positions must exist before the energy tables and
 * the tables before the loop; rounded positions are written back to the darts at the end.
 */
package fr.up.xlim.ig.jerboa.studio.graph.display;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayGraph;
import fr.up.xlim.ig.jerboa.studio.graph.Path;

import java.util.HashMap;

public class JMSKamadaKawai implements JMSDisplayable {

	private JMSDisplayGraph dGraph;
	private final double springLength = 5.;
	private final double springConstant = 5.;
	/**
	 * Graph distance for each source/target pair as returned by allDist; its keys drive every
	 * table below.
	 */
	private HashMap<Path<JMSDisplayDart>, Integer> allDist;
	/**
	 * Sum of eMatrixX over the pairs whose source is this dart, giving the x part of that dart's
	 * energy gradient.
	 */
	private HashMap<JMSDisplayDart, Double> energyX;
	private HashMap<JMSDisplayDart, Double> energyY;
	private HashMap<Path<JMSDisplayDart>, Double> lMatrix;
	private HashMap<Path<JMSDisplayDart>, Double> kMatrix;
	/**
	 * Each pair's last contribution to energyX, kept so it can be subtracted when the pair is
	 * recomputed.
	 */
	private HashMap<Path<JMSDisplayDart>, Double> eMatrixX;
	private HashMap<Path<JMSDisplayDart>, Double> eMatrixY;
	private HashMap<JMSDisplayDart, Double> posX;
	private HashMap<JMSDisplayDart, Double> posY;
	private JMSDisplayDart highE;
	/**
	 * highE, deltaEX and deltaEY carry the chosen dart and its gradient from highestEnergyNode
	 * into moveNodeAndUpdateEnergy.
	 */
	private double maxE, deltaEX, deltaEY, deltaM;
	
	public JMSKamadaKawai(JMSDisplayGraph dGraph) {
		this.dGraph = dGraph;
		this.allDist = dGraph.allDist();
		this.energyX = new HashMap<>();
		this.energyY = new HashMap<>();
		this.lMatrix = new HashMap<>();
		this.kMatrix = new HashMap<>();
		this.eMatrixX = new HashMap<>();
		this.eMatrixY = new HashMap<>();
		this.posX = new HashMap<>();
		this.posY = new HashMap<>();
	}
		
	public JMSDisplayGraph getdGraph() {
		return dGraph;
	}
	
	@Override
	public void computeDisplay() {
		
		// Outer cap: 4 darts give 40 rounds, 10 or more darts give 100.
		int maxIter = Math.min(10 * dGraph.size(), 100);
		int iter = 0;
		int maxInnerIter = 5;
		int subIter = 0;
		// Starting above the threshold guarantees the first round runs.
		maxE = 1.0;
		double threshold = 0.1;
		double innerThreshold = 1.0;
		highE = dGraph.getAnyDart();
		deltaEX = 0.; deltaEY = 0.; deltaM = 0.;
		
		createPos();
		createLMatrix();
		createKMatrix();
		createEMatrix();
		
		// Main loop
		while(maxE>threshold && iter<maxIter) {
			iter++;
			highestEnergyNode();
			
			//Update energy values
			deltaM = maxE;
			subIter=0;
			// Up to five Newton steps on the same dart, stopping once its gradient magnitude drops
			// to 1.0 or below.
			while(deltaM>innerThreshold && subIter<maxInnerIter) {
				subIter++;
				moveNodeAndUpdateEnergy();
			}
		}
		
		for(JMSDisplayDart dart : dGraph) {
			dart.setPosition((int) Math.round(posX.get(dart)), (int) Math.round(posY.get(dart)));
		}
	}
	
	private void createPos() {
		for(JMSDisplayDart dart : dGraph.getDarts()) {
	    	posX.put(dart, (double) dart.getX());
	    	posY.put(dart, (double) dart.getY());
	    }
	}
	
	private void createLMatrix() {
		for(Path<JMSDisplayDart> st: allDist.keySet()) {
    		lMatrix.put(st, lValue(allDist.get(st)));
    	}
	}
	
	/**
	 * A pair three edges apart rests 15 units apart.
	 */
	private double lValue(double d) {
		return springLength * d;
	}
	
	private void createKMatrix() {
		for(Path<JMSDisplayDart> st: allDist.keySet()) {
    		kMatrix.put(st, kValue(allDist.get(st)));
    	}
	}
	
	/**
	 * Stiffness falls with squared distance: 5 for neighbours, 5/9 for a pair three edges apart.
	 */
	private double kValue(double d) {
		return springConstant * (1./(d*d));
	}

	private void createEMatrix() {
		for(JMSDisplayDart dart: dGraph) {
			energyX.put(dart, 0.);
			energyY.put(dart, 0.);
		}
		
		double denom;
		JMSDisplayDart source, target;
		
		for(Path<JMSDisplayDart> st : allDist.keySet()) {
			source = st.getSource();
			target = st.getTarget();
			// A dart paired with itself has no direction, so it gets no eMatrix entry and adds
			// nothing to its energy.
			if(!source.equals(target)){
				denom = 1.0 / euclideanDist(source, target);
				initEX(st, denom);
				initEY(st, denom);
			}
		}		
	}
	
	private void initEX(Path<JMSDisplayDart> st, double denom) {
		JMSDisplayDart source = st.getSource();
		JMSDisplayDart target = st.getTarget();
		// Derivative of the pair's spring energy along x: kMatrix times dx times (1 − rest length
		// / current distance), which is zero when the current distance equals the rest length.
		double eX = kMatrix.get(st) * (xDist(source, target)) * (1. - lMatrix.get(st)*denom); 
		eMatrixX.put(st, eX);
		// energyX must already hold a value for the source, which is why createEMatrix zeroes
		// every dart first.
		energyX.compute(source, (key, value) -> value + eX);
	}
	
	private void initEY(Path<JMSDisplayDart> st, double denom) {
		JMSDisplayDart source = st.getSource();
		JMSDisplayDart target = st.getTarget();
		double eY = kMatrix.get(st) * (yDist(source, target)) * (1. - lMatrix.get(st)*denom); 
		eMatrixY.put(st, eY);
		energyY.compute(source, (key, value) -> value + eY);
	}
	
	private double euclideanDist(JMSDisplayDart a, JMSDisplayDart b) {
		double xA = posX.get(a);
		double yA = posY.get(a);
		double xB = posX.get(b);
		double yB = posY.get(b);
		// The floor of 0.05 keeps 1/distance finite when two darts start at the same place.
		return Math.max(Math.sqrt((xA-xB)*(xA-xB) + (yA-yB)*(yA-yB)), 0.05);
	}
	
	private double xDist(JMSDisplayDart a, JMSDisplayDart b) {
		return posX.get(a) - posX.get(b);
	}
	
	private double yDist(JMSDisplayDart a, JMSDisplayDart b) {
		return posY.get(a) - posY.get(b);
	}
	
	private void highestEnergyNode() {
		// If every gradient is zero, maxE stays 0 and the outer loop stops; the strict comparison
		// keeps the first dart on ties.
		maxE = 0.;
		highE = dGraph.getAnyDart();
		deltaEX = 0.;
		deltaEY = 0.;
		
		for(JMSDisplayDart dart : dGraph) {
			double dEX = energyX.get(dart);
			double dEY = energyY.get(dart);
			double dM = Math.sqrt(dEX*dEX + dEY*dEY); 
			
			if(maxE<dM) {
				maxE = dM;
				highE = dart;
				deltaEX = dEX;
				deltaEY = dEY;
			}
		}
	}
	
	/**
	 * One Newton-Raphson step on highE: the second derivatives of its springs give the move that
	 * cancels its energy gradient; the energies of the pairs holding highE are then recomputed.
	 */
	private void moveNodeAndUpdateEnergy() {
		double dXX = 0., dXY = 0., dYY = 0.;
		double x = posX.get(highE);
		double y = posY.get(highE);
		for(Path<JMSDisplayDart> st : allDist.keySet()) {
			if(st.getSource().equals(highE) && !st.getTarget().equals(highE)) {
				double dx = xDist(highE, st.getTarget());
				double dy = yDist(highE, st.getTarget());
				double d3 = Math.pow(euclideanDist(highE, st.getTarget()), 3);
				dXX += kMatrix.get(st) * (1. - lMatrix.get(st)*dy*dy/d3);
				dXY += kMatrix.get(st) * lMatrix.get(st)*dx*dy/d3;
				dYY += kMatrix.get(st) * (1. - lMatrix.get(st)*dx*dx/d3);
			}
		}
		// det is the determinant of the 2×2 second-derivative matrix; the two updates solve it for
		// the move that cancels (deltaEX, deltaEY).
		double det = dXX*dYY - dXY*dXY;
		posX.put(highE, x + (dXY*deltaEY - dYY*deltaEX)/det);
		posY.put(highE, y + (dXY*deltaEX - dXX*deltaEY)/det);
		
		for(Path<JMSDisplayDart> st : allDist.keySet()) {
			JMSDisplayDart source = st.getSource();
			JMSDisplayDart target = st.getTarget();
			// Pairs where highE is only the target change too, because their source's gradient
			// depends on where highE now is.
			if(!source.equals(target) && (source.equals(highE) || target.equals(highE))) {
				// The old contribution must be subtracted before initEX overwrites eMatrixX; in
				// the other order the stale value would stay in the sum.
				energyX.compute(source, (key, value) -> value - eMatrixX.get(st));
				energyY.compute(source, (key, value) -> value - eMatrixY.get(st));
				double denom = 1.0 / euclideanDist(source, target);
				initEX(st, denom);
				initEY(st, denom);
			}
		}
		deltaEX = energyX.get(highE);
		deltaEY = energyY.get(highE);
		// deltaM feeds the inner loop's stopping test.
		deltaM = Math.sqrt(deltaEX*deltaEX + deltaEY*deltaEY);
	}

}
