package com.garbeno.applets.rulesdesigner;

import java.util.Vector;

    // ---------- autoformat off
    class CSSSortVector extends Vector 
    // ---------- autoformat on
    {
      public CSSSortVector( )    {}

      // In-place quicksort of elements p..r by their string form, using the last element as pivot.
      private void quickSort( int p, int r ) {
        // Empty or single-element ranges return at once; size 0 gives r = -1.
        if (r > p)   {
          String v= elementAt(r).toString();
          int i= p-1;
          int j= r;

          for(;;) {
            while ( elementAt(++i).toString().compareTo(v) < 0 );
            while ( j>0 && v.compareTo( elementAt(--j).toString() ) < 0 );

            if ( i>=j )  break;

            swap(i,j);
          }

          // Moves the pivot to index i, its final sorted position.
          swap(i,r);

          quickSort( p, i-1 );
          quickSort( i+1, r );
        }
      }

      public void sort( ) {
        quickSort(0, size()-1 );
      }

      private void swap( int i, int j )   {
          Object tmp = elementAt(i);
          setElementAt( elementAt(j), i );
          setElementAt( tmp, j );
      }
    }
