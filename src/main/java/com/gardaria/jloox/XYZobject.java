/*
 * Holds a mutable 3D point or vector with public coordinates; it supports the cross product and
 * scaling in place to unit length, and clone returns a separate copy.
 */
package com.gardaria.jloox;

class XYZobject {
	public double x, y, z;

	/**
	 * Create a XYZobject
	 */
	public XYZobject(double xt, double yt, double zt) {
		x = xt;
		y = yt;
		z = zt;
	}

	/**
	 * Create a (0, 0, 0) XYZobject
	 */
	public XYZobject() {
		this(0, 0, 0);
	}

	/**
	 * To Tring
	 * 
	 * @return a String
	 */
	public String toString() {

		return "[" + x + "," + y + "," + z + "]";
	}

	/**
	 * Cross product of this and v2: for example, (1,0,0) with (0,1,0) gives (0,0,1).
	 */
	public XYZobject vectoriel(XYZobject v2) {
		XYZobject ret = new XYZobject(0, 0, 0);

		ret.x = this.y * v2.z - this.z * v2.y;
		ret.y = this.z * v2.x - this.x * v2.z;
		ret.z = this.x * v2.y - this.y * v2.x;

		return ret;
	}

	public void normalize() {
		double norm = this.norm();
		// A zero-length vector is left unchanged rather than divided by zero.
		if (norm != 0) {
			this.x /= norm;
			this.y /= norm;
			this.z /= norm;
		}
	}

	private double norm() {
		return Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
	}

	public Object clone() {
		return new XYZobject(this.x, this.y, this.z);
	}

}
