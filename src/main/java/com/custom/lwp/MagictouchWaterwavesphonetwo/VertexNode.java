package com.custom.lwp.MagictouchWaterwavesphonetwo;

/**
 * One radial table entry: unit direction and scaled distance for an offset from a ripple centre.
 */
final class VertexNode {

	private WaterMesh mesh;
	
	/**
	 * Direction vector.
	 */
	float[] direction;
	
	/**
	 * Scaled distance from the origin.
	 */
	int distance;
	
	VertexNode(WaterMesh mesh) {
		this.mesh = mesh;
		this.direction = new float[2];
		this.distance = 0;
	}

}
