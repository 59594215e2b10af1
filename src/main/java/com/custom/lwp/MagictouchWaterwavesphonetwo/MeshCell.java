/*
 * Holds one grid vertex's resting texture coordinate pair, linked to its owning mesh.
 */
package com.custom.lwp.MagictouchWaterwavesphonetwo;

final class MeshCell {

	private WaterMesh mesh;
	
	/**
	 * Texture coordinates.
	 */
	float[] texCoord;
	
	MeshCell(WaterMesh mesh) {
		this.mesh = mesh;
		this.texCoord = new float[2];
	}

}
