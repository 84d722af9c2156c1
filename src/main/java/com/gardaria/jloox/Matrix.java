package com.gardaria.jloox;

/**
* A 3x3 matrix given by its three rows.
*/

class Matrix {

    // rows of the matrix
    XYZobject aX, aY, aZ;

    /**
    * Constructor for the matrix object.
    *
    * @param aX    first row
    * @param aY    second row
    * @param aZ    third row
    */
    public Matrix(XYZobject aX, XYZobject aY, XYZobject aZ){
        this.aX = aX;
        this.aY = aY;
        this.aZ = aZ;
    }

    /**
    * Multiplies this matrix by the vector b.
    *
    * @param b    x,y,z coordinates prior to change
    * @return     the transformed coordinates of b.
    */
    public XYZobject multiply(XYZobject b){
        XYZobject P = new XYZobject(0,0,0);

        P.x = (aX.x * b.x) + (aX.y * b.y) + (aX.z * b.z);
        P.y = (aY.x * b.x) + (aY.y * b.y) + (aY.z * b.z);
        P.z = (aZ.x * b.x) + (aZ.y * b.y) + (aZ.z * b.z);

        return P;
    }


    // multiplies the transpose of this matrix by the vector b
    public XYZobject _multiply1(XYZobject b){
        XYZobject P = new XYZobject(0,0,0);

	P.x = (aX.x * b.x) + (aY.x * b.y) + (aZ.x * b.z);
	P.y = (aX.y * b.x) + (aY.y * b.y) + (aZ.y * b.z);
	P.z = (aX.z * b.x) + (aY.z * b.y) + (aZ.z * b.z);

        return P;
    }
}
