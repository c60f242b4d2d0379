/*
 * Holds a 2D affine transform as a 2x3 matrix that maps (x, y) to (x*m00 + y*m10 + m20, x*m01 +
 * y*m11 + m21), starting as the identity. rotate and translateSimple each add a step after the
 * current mapping. transform applies the mapping in place to a point or to every point of a shape,
 * rounding to whole pixels. getRotAngle is a separate static helper that turns a direction vector
 * into an angle.
 */
package com.garbeno.applets.flowchart;

import java.awt.Point;

public class CSSFCXForm
{
	private double m00;
	private double m10;
	private double m20;

	private double m01;
	private double m11;
	private double m21;
    
    public static double EPSILON = 0.00000000001;
    public static double M_PI = 3.14159265358979323846;
    public static double M_PI_2 = M_PI / 2.0;
    
    public CSSFCXForm()
    {
    	m00 = 1.0f; m01 = 0.0f; m10 = 0.0f;
        m11 = 1.0f; m20 = 0.0f; m21 = 0.0f;

    }  

    /**
     * Composes a rotation after the existing mapping, translation included: an old output (X, Y)
     * becomes (X cos a - Y sin a, X sin a + Y cos a).
     */
    public void rotate(double angle)
    {
       	   double cosa =  Math.cos(angle);
       	   double sina = Math.sin(angle);
       
       double dc;
       double dd;
       double de;

       dc = m00 * cosa - m01 * sina;
       dd = m10 * cosa - m11 * sina;
       de = m20 * cosa - m21 * sina;
       m01 = m00 * sina + m01 * cosa;
       m11 = m10 * sina + m11 * cosa;
       m21 = m20 * sina + m21 * cosa;
       m00 = dc;
       m10 = dd;
       m20 = de;
    }
    
    /**
     * Adds the offset after the current mapping and leaves the linear part untouched.
     */
    public void translateSimple(Point p) {
		this.m20 += p.x;
		this.m21 += p.y; 
    }    
    
    public void transform(Point p)
    {
    
    	double xnew, ynew;
    	float f1, f2;
    	
        xnew = p.x*m00 + p.y*m10 + m20;
        ynew = p.x*m01 + p.y*m11 + m21;
        	
        f1 = (float)xnew;
        f2 = (float)ynew;
        
        // Coordinates are narrowed to float before rounding, then written back into the same
        // Point.
        p.x = Math.round(f1);
        p.y = Math.round(f2);    	

    } 
    
    public void transform(CSSFCShape shape)
    {   
    	for(int i = 0; i < shape.m_nPoints; i++) {
            transform(shape.m_points[i]);
    	}	
    } 
    
    /**
     * Measures the angle from +y toward +x, in [0, 2*pi): (1,1) gives pi/4, (1,-1) gives 3*pi/4,
     * (-1,-1) gives 5*pi/4, (-1,1) gives 7*pi/4, and a zero vector gives 0.
     */
    public static double getRotAngle(double dx, double dy)
    {
        double dRet;
        double dfy = dy >= 0.0 ? 1.0 : -1.0;      
        double dfx = dx >= 0.0 ? 1.0 : -1.0;
        
        // as close to vertical:
            if(Math.abs(dy) < EPSILON) {    
                dRet = (Math.abs(dx) < EPSILON) ? 0.0 : (dfx * M_PI_2);
            } else {    
            
                // Start atan2() between top & bottom
                dRet = Math.atan2(Math.abs(dx), Math.abs(dy));
                
                // adjust for side, vertical
                
                //add to atan2() for +y
                
                dRet += (M_PI_2 * (1.0 - dfy));
                
                // add to atan2() for +x in the specific quadrant:
                
                dRet = Math.abs(dx) < EPSILON ? 
                    (dRet * dfy) :
                    (dRet * dfx * dfy);
            }
            
            // Set in 0..2pi range
            
            if(dRet < 0)
                dRet += 2.0 * M_PI;
    
        return dRet;
    }
     
}
