/*
 * Places each dart of a display graph at a uniform random point, x from 0 to 399 and y from 0 to
 * 199, ignoring edges; the Random is created without a seed, so layouts vary between runs.
 */
package fr.up.xlim.ig.jerboa.studio.graph.display;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayGraph;

import java.util.Random;

public class JMSRandomDisplay implements JMSDisplayable {
	
	private final Random random;
	private JMSDisplayGraph dGraph;

	
	public JMSRandomDisplay(JMSDisplayGraph d) {
		this.random = new Random();
		this.dGraph = d;
	}
	
	public JMSDisplayGraph getdGraph() {
		return dGraph;
	}
	
	@Override
	public void computeDisplay() {
		int posX, posY;
		for(JMSDisplayDart ddart : dGraph.getDarts()) {
			posX = random.nextInt(400);
			posY = random.nextInt(200);
			
			ddart.setPosition(posX, posY);
		}
	}

}
