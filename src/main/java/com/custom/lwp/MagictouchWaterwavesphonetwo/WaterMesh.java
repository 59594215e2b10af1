package com.custom.lwp.MagictouchWaterwavesphonetwo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A grid of gridWidth by gridHeight vertices stretched over the surface; ripples move texture
 * coordinates, never vertices.
 */
public final class WaterMesh implements WallpaperRenderer {

	/**
	 * Wave angle cycles.
	 */
	private static int waveCycles = 18;
	
	/**
	 * Max distance scale factor.
	 */
	private static float dampingScale = 0.125f;
	
	/**
	 * The amount to increment each frame for each wave.
	 */
	private static int ageStep = 10;
	
	/**
	 * Max ripples rendered at once.
	 */
	public static int maxRipples = 16;
	
	/**
	 * The horizontal and vertical resolution of the grid.
	 */
	private int gridWidth = 0, gridHeight = 0;
	
	/**
	 * The diagonal length of the surface.
	 */
	private int maxDistance = 0;
	
	/**
	 * Current surface dimensions.
	 */
	private int surfaceWidth = 0, surfaceHeight = 0;
	
	/**
	 * A table of relative wave heights by wave length in pixels.
	 */
	private float[] dampingTable = buildDampingTable();
	
	/**
	 * Whether texture needs to be recalculated.
	 */
	private boolean dirty = true;
	
	/**
	 * The index buffers.
	 */
	private ShortBuffer indexBuffer;
	
	/**
	 * The number of indices in the index buffer.
	 */
	private int indexCount = 0;

	/**
	 * The vertex buffers.
	 */
	private FloatBuffer vertexBuffer, texCoordBuffer;
	
	/**
	 * The grid cells.
	 */
	private MeshCell[][] cells;
	
	/**
	 * The grid line intersections.
	 */
	private VertexNode[][] nodes;
	
	/**
	 * The current ripples.
	 */
	private ArrayList<Ripple> ripples;
	
	/**
	 * Sizes the buffers here; onSurfaceChanged fills the geometry. Example for 32 by 32: 1024
	 * vertices, 8192 bytes per float buffer and 5766 indices. Indices are 16 bit, so the vertex
	 * count must stay below 65536.
	 */
	public WaterMesh(int gridWidth, int gridHeight) {
		this.gridWidth = gridWidth;
		this.gridHeight = gridHeight;
		
		this.ripples = new ArrayList<Ripple>();
		
		// Mesh cells and grid line intersection information.
		this.cells = new MeshCell[this.gridWidth][this.gridHeight];
		this.nodes = new VertexNode[this.gridWidth][this.gridHeight];

		// (float vertex) * (2)   * (x * y)
		ByteBuffer vbb = ByteBuffer.allocateDirect(this.gridWidth * 2 * this.gridHeight * 4);
		// Direct buffers in native byte order, as the GL pointer calls require.
		vbb.order(ByteOrder.nativeOrder());
		
		this.vertexBuffer = vbb.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(this.gridWidth * 2 * this.gridHeight * 4);
		tbb.order(ByteOrder.nativeOrder());
		
		this.texCoordBuffer = tbb.asFloatBuffer();
		
		// (ushort index) * (6 indices per quad) * (x - 1) * (y - 1)
		ByteBuffer ibb = ByteBuffer.allocateDirect((this.gridWidth - 1) * 6 * (this.gridHeight - 1) * 2);
		ibb.order(ByteOrder.nativeOrder());
		
		this.indexBuffer = ibb.asShortBuffer();
	}
	
	/**
	 * Get the distance between two points.
	 * 
	 * @return The distance between the two points.
	 */
	private static float distance(int x1, int y1, int x2, int y2) {
		// The 1f factor makes the products float, so large offsets cannot overflow int.
		return (float)Math.sqrt(1f * (x1 - x2) * (x1 - x2) + 1f * (y1 - y2) * (y1 - y2));
	}
	
	/**
	 * Creates a discrete damping table of relative wave heights.
	 * 
	 * @return The float array holding the damping table.
	 */
	private static float[] buildDampingTable() {
		// An amplitude multiplier table based on wavelengths for nodes to look up.
		float[] d = new float[2048];

		// Entry i is the height i age units after the front passes. damping falls linearly from 1
		// at 0 to 0 at 2047, and its 8th power keeps most height near the front. No entry exceeds
		// dampingScale.
		for (int i = 0; i < d.length; i++) {
			// The 'damping' factor, forced to trail off to 0.
			double damping = 1d - i / (double)(d.length - 1);
			
			// The wavy bit between 0 and 1.
			double wavy = -Math.cos(2d * damping * 3.1428571 * waveCycles) * 0.5d + 0.5d;
			
			d[i] = (float)(damping * (wavy * dampingScale * damping * damping * damping * damping * damping * damping * damping));
			
			// Forced to 0 so a node the wave has not reached yet (aga clamped to 0) stays still.
			if (i == 0) {
				d[i] = 0f;
			}
		}
		
		return d;
	}

	@Override
	public final void addRipple(int x, int y) {
		// Create a ripple at this location with the max distance corresponding
		// to the furthest corner from the selected x and y.
		Ripple r = new Ripple(this, this.maxDistance);

		// Choose grid sized coordinates.
		r.centerX = (int)(1f * x / this.surfaceWidth * (this.gridWidth - 1));
		// Example: x 540 on a 1080 wide surface with a 32 grid gives column 15. surfaceWidth must
		// not be 0.
		r.centerY = (int)(1f * y / this.surfaceHeight * (this.gridHeight - 1));
		// Replaces the start age set by the Ripple constructor, so the wave starts at the centre.
		r.age = ageStep;

		int cx = r.centerX, cy = r.centerY;
		
		// Calculate the approximate max ripple travel distance.
		float max = distance(cx, cy, 0, 0);
		float temp = distance(cx, cy, this.gridWidth, 0);
		if (temp > max) {
			max = temp;
		}
		temp = distance(cx, cy, this.gridWidth, this.gridHeight);
		if (temp > max) {
			max = temp;
		}
		temp = distance(cx, cy, 0, this.gridHeight);
		if (temp > max) {
			max = temp;
		}

		// Example: centre (15, 15) on a 32 grid is 24.04 units from (32, 32), giving max 0.751; at
		// width 1080 the lifetime is 341 + 811 = 1152.
		max /= this.gridWidth;

		// Scale the ripple lifetime by the surface width.
		r.lifetime = (int)(341f + this.surfaceWidth * max);

		// Oldest ripples are dropped first; with maxRipples 0 the new ripple is removed at once.
		this.ripples.add(r);
		while (this.ripples.size() > maxRipples) {
			this.ripples.remove(0);
		}
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
    	// GL reads from each buffer's current position, so both are rewound; onSurfaceChanged
    	// leaves the index buffer at 0.
    	this.vertexBuffer.position(0);
    	this.texCoordBuffer.position(0);
    
    	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
    	gl.glDrawElements(GL10.GL_TRIANGLES, this.indexCount, GL10.GL_UNSIGNED_SHORT, this.indexBuffer);
	}
	
	/**
	 * Must run once per instance: cells and nodes are recreated, but indexCount is only added to.
	 * nodes form a radial table indexed by offset from a ripple centre, not by vertex.
	 */
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// Create a dummy relative amplitude map based on p0 = (0, 0).
		for (int x = 0; x < this.gridWidth; x++) {
			for (int y = 0; y < this.gridHeight; y++) {
				this.cells[x][y] = new MeshCell(this);
				this.nodes[x][y] = new VertexNode(this);
				
				float vX = x / (float)(this.gridWidth - 1), vY = y / (float)(this.gridHeight - 1);
				
				// Calculate the distance from (0, 0).
				float length = (float)Math.sqrt(vX * vX + vY * vY);
				
				// The direction vector from (0, 0) will be the normalized vector <vX, vY>.
				if (length == 0f) {
					// The zero offset gets no direction, so a ripple's centre never moves.
					vX = 0f; vY = 0f;
				}
				else {
					vX /= length; vY /= length;
				}
				
				// Unit direction and a distance in age units. Example: the far corner offset has
				// length 1.414, so at width 1080 the front reaches it at age 3054.
				this.nodes[x][y].direction[0] = vX;
				this.nodes[x][y].direction[1] = vY;
				
				// The distance is scaled by the surface width.
				this.nodes[x][y].distance = (int)(width * length * 2f);
			}
		}
		
		// Convert cells and vertices into an index map for the drawElements call.
		// (Each quad is split diagonally into two triangles.)
		this.indexBuffer.position(0);

		// Vertex (x, y) is stored at x * gridHeight + y, but these indices use gridWidth as the
		// column stride. They hold only when gridWidth equals gridHeight, as RippleRenderer always
		// passes.
		for (int i = 0; i < this.gridWidth - 1; i++) {
			for (int j = 0; j < this.gridHeight - 1; j++) {
				short[] buffer = new short[] {(short)( i    * this.gridWidth + j    ),
										      (short)( i    * this.gridWidth + j + 1),
										      (short)( i    * this.gridWidth + this.gridHeight + j    ),
										      (short)( i    * this.gridWidth + this.gridHeight + j    ),
										      (short)( i    * this.gridWidth + j + 1),
										      (short)( i    * this.gridWidth + this.gridHeight + j + 1)};

				this.indexBuffer.put(buffer);
				this.indexCount += buffer.length;
			}
		}

		// Rewound so onDrawFrame reads from the first index.
		this.indexBuffer.position(0);

		this.surfaceWidth = width;
		this.surfaceHeight = height;
		
	    gl.glDisable(GL10.GL_DEPTH_TEST);

	    // Surface diagonal length.
	    this.maxDistance = (int)Math.sqrt(height * height + width * width);
	    
		// Initialize the vertex and texture arrays.
		for (int x = 0; x < this.gridWidth; x++) {
			for (int y = 0; y < this.gridHeight; y++) {
				// Pixel positions, column by column, matching the orthographic projection.
				this.vertexBuffer.put((x / (this.gridWidth - 1f)) * width);
				this.vertexBuffer.put((y / (this.gridHeight - 1f)) * height);

				this.cells[x][y].texCoord[0] = x / (this.gridWidth - 1f);
				// v runs from 0 to -1 upwards, which with REPEAT wrapping shows the bitmap
				// upright.
				this.cells[x][y].texCoord[1] = -(y / (this.gridHeight - 1f));
			}
		}
	}
	
	@Override
	public final boolean isAnimating() {
		// Runs once per frame: ages every ripple by ageStep and rewrites texture coordinates only
		// when dirty.
		boolean animation = false;

		// Manage the wave ages and only draw if required.
		if (this.ripples.size() > 0) {
			animation = true;
		}
		
		if (animation) {
			// dirty starts true, so the first call writes undisplaced coordinates. The call that
			// removes the last ripple rewrites them once more with no offsets.
			this.dirty = true;
			
			// Run through each ripple and expire or evolve it.
			for (int i = 0; i < this.ripples.size(); ) {
				Ripple r = this.ripples.get(i);

				// A ripple lives until its age exceeds twice its lifetime. Example: lifetime 1152
				// expires after age 2304, about 230 frames at ageStep 10.
				if (r.age > (r.lifetime * 2)) {
					this.ripples.remove(i);
				}
				else {
					r.age += ageStep;
					i++;
				}
			}
		}

	    
    	// When nothing is dirty, the buffer keeps last frame's values.
    	this.texCoordBuffer.position(0);
		if (this.dirty) {
	    
		    // Recalculate texture coordinates.
			for (int x = 0; x < this.gridWidth; x++) {
				for (int y = 0; y < this.gridHeight; y++) {
					float u = this.cells[x][y].texCoord[0];
					float v = this.cells[x][y].texCoord[1];
					
					// Offset texture coordinates by each ripple's amplitude.
					for (int r = 0; r < this.ripples.size(); r++) {
						Ripple ripple = ripples.get(r);

						// Measure the offset from the ripple center.
						int cx = x - ripple.centerX;
						int cy = y - ripple.centerY;
						
						int ax = cx, ay = cy;
						
						// The same texture can mirror across all four corners from
						// the center point, which allows for varying the sign of the
						// direction of the texture displacement.
						float directionX = 1f, directionY = 1f;
						if (cx < 0) {
							ax = -cx; directionX = -1f;
						}
						if (cy < 0) {
							ay = -cy; directionY = -1f;
						}

						// Lock distances to the table's max.
						if (ax > this.gridWidth - 1) {
							ax = this.gridWidth - 1;
						}
						if (ay > this.gridHeight - 1) {
							ay = this.gridHeight - 1;
						}

						// The base amplitude should increase with the age; this "builds up" the wave.
						int aga = ripple.age - this.nodes[ax][ay].distance;
						
						// aga is how far the front has passed this node. Example: age 1000 at
						// distance 400 gives 600. It is clamped to the table's 0 to 2047.
						if (aga < 0) {
							aga = 0;
						}
						if (aga > 2047) {
							aga = 2047;
						}

						// Example: age 1024 gives 0.5, squared below to 0.25.
						float calcScale = (1f - ripple.age * 1f / 2048f);

						if (calcScale < 0f) {
							calcScale = 0f;
						}

						// Fade out the ripple nonlinearly with its age.
						calcScale *= calcScale;
						
						u += directionX * this.nodes[ax][ay].direction[0] * this.dampingTable[aga] * calcScale;
						v += directionY * this.nodes[ax][ay].direction[1] * this.dampingTable[aga] * calcScale;
					}

					this.texCoordBuffer.put(u);
					this.texCoordBuffer.put(v);
				}
			}
	
			this.dirty = false;
		}
		
		return animation;
}
}
