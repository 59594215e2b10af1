package com.custom.lwp.MagictouchWaterwavesphonetwo;

final class Ripple {

	private WaterMesh mesh;
	
	/**
	 * The center of the ripple.
	 */
	public int centerX, centerY;
	
	/**
	 * The age of the ripple.
	 */
	public int age;
	
	/**
	 * How long the ripple lasts.
	 */
	public int lifetime;
	
	/**
	 * WaterMesh.addRipple replaces this start age and sets lifetime, which stays 0 until then.
	 */
	public Ripple(WaterMesh mesh, int maxDistance) {
		this.mesh = mesh;
		this.centerX = 0;
		this.centerY = 0;
		this.age = maxDistance + 2048;
		this.lifetime = 0;
	}

}
