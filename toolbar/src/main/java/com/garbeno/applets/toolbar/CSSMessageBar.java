/*
 * Shows server-supplied broadcast messages as a scrolling AWT ticker strip, with two scroll
 * buttons and an "n of m" counter label. start() calls initBroadcast, which loads flags, level
 * names and text tags through m_pBase.invokeMethod, and then starts m_timer, which was created
 * with this panel as its TimerListener; timeElapsed forwards each tick to onTimer. onTimer polls
 * preferences and messages every m_updateInterval seconds and scrolls the strip. Polled records
 * pass through set() into the circular list CSSMessageBarMsgs, which keeps each message's pixel
 * start relative to the visible strip and recycles the head to the tail once it scrolls out.
 * updateOffscreenImage draws the messages into an image four strips wide, and MessagePane.paint
 * copies the strip-wide window at m_offscreenOffset, so most ticks only move that offset.
 */
package com.garbeno.applets.toolbar;

import com.garbeno.common.shared.CSSPropertySetEx;
import com.garbeno.common.shared.CSSStyleSheet;
import com.garbeno.common.shared.CSSUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Hosts the ticker and listens to mouse events on the two scroll buttons, to its own component
 * events, whose handlers are empty, and to the timer.
 */
public class CSSMessageBar extends Panel implements MouseListener, ComponentListener, TimerListener
{
	/**
	 * Message levels. In updateMsg's staged m_newDefaultType, 0 means no pending change.
	 * parseNewMsg stores the level as a single digit in front of each run's text, so levels must
	 * stay within 0-9.
	 */
	public static final int BROADCAST_MSG_TYPE_NONE      = 0;
	public static final int BROADCAST_MSG_TYPE_NORMAL    = 1;
	public static final int BROADCAST_MSG_TYPE_HIGH      = 2;	
	public static final int BROADCAST_MSG_TYPE_URGENT    = 3;	
	/**
	 * Urgent level that also triggers m_pBase.alert in updateMsg, when a message switches to it or
	 * gets new text or a new level while at it.
	 */
	public static final int BROADCAST_MSG_TYPE_URGENT_WA = 4;

	/** the delay between update the broadcast messages(sec) */
	public static final int MSG_BAR_DELAY_UNTIL_FIRST_QUERY = 1;

	/** 1 sec = 1000 milliseconds */
	public static final int MSECS_IN_SEC = 1000;

	/**
	 * Bit flags kept in CSSMessageBarMsg.m_status; they combine, e.g. a polled message that was
	 * refreshed holds 1|4 = 5.
	 */
	public static final int MSG_BAR_STATUS_BROADCAST = 1;
	/**
	 * Marks a message to be dropped: makeLast removes it from the list the next time it leaves the
	 * strip as head.
	 */
	public static final int MSG_BAR_STATUS_DELETED   = 2;
	/**
	 * broadcastUpdateStarted clears this on every broadcast message and set() sets it again;
	 * broadcastUpdateDone removes broadcast messages that still lack it.
	 */
	public static final int MSG_BAR_STATUS_UPDATED   = 4;

	/**
	 * One ticker message: its id, current and staged text and level, time window, layout in strip
	 * pixels, and the text split into level-tagged runs. Changes wait in m_newMsg and
	 * m_newDefaultType until CSSMessageBarMsgs.updateMsg applies them.
	 */
	protected final static class CSSMessageBarMsg
	{
		protected String           m_id;
		protected int              m_defaultType;
		/**
		 * Left edge in pixels relative to the visible strip's left edge; a message with a negative
		 * start or one at m_scrollWidth or beyond can be off the strip.
		 */
		protected int              m_start;
		/**
		 * Pixel width of the parsed text, 20% wider for texts over 40 characters; it is 0 while no
		 * Graphics is available.
		 */
		protected int              m_width;
		protected int              m_status;
		protected String           m_newMsg;
		protected int              m_newDefaultType;
		protected CSSDateTimeSub   m_startTime;
		protected CSSDateTimeSub   m_endTime;
		protected String 		   m_message;
		protected String 		   m_parsedMessage;
		/**
		 * Each entry is a level digit followed by the run's text, e.g. "2warning";
		 * getParsedMessage(int, int[]) reads it back.
		 */
		protected Vector           m_subMessages;

		/**
		 * Starts with level 0 and empty current text. The given text and level are only staged, so
		 * updateMsg (called from insert) parses and sizes the message.
		 */
		public CSSMessageBarMsg(String sID, String sMsg, int iDefaultType)
		{
			m_id = sID;
			m_defaultType = 0;
			m_start = 0;
			m_width = 0;
			m_status = 0;
			m_newMsg = sMsg;
			m_newDefaultType = iDefaultType;
			m_message = new String();
			m_parsedMessage = new String();
			m_subMessages = new Vector();
			m_startTime = new CSSDateTimeSub();
			m_endTime = new CSSDateTimeSub("");
		}

		public String getString()
		{
			return ( "ID: " + m_id + ", Msg: " + m_message + ", NewMsg: " + m_newMsg );
		}

		public void parseNewMsg()
		{
			parseNewMsg( "" );
		}

		/**
		 * Splits the text at the level tags [N], [H] and [U] (matched in any case) into runs: text
		 * before the first tag gets m_defaultType, and text after a tag gets that tag's level.
		 * m_parsedMessage is the text without tags. For "abc[H]def" with default level 1 this
		 * stores "1abc" and "2def" and the parsed text "abcdef". The tags are static fields set by
		 * initBroadcast, so initBroadcast must run before any message is parsed.
		 */
		public void parseNewMsg( String message )
		{
			m_message = message.equals( "" ) ? m_newMsg : message;
			m_parsedMessage = "";
			m_subMessages.removeAllElements();

            int i = 0;
            int m1 = i;
			String token = "";
            int tokenType = m_defaultType;

            while ( i < m_message.length() ) {
                // Only a character equal to the tags' shared first character is tested as a
                // possible tag.
                if ( m_message.charAt(i) == normalCC.charAt(0)  ) {
                    int newTokenType = 0;
                    // Matching reads the argument string, which equals m_message whenever a
                    // non-empty argument is passed, as updateMsg does.
                    if ( equalsIgnoreCase( message, i, normalCC, normalCC.length()) )
                            newTokenType = BROADCAST_MSG_TYPE_NORMAL;
                    else if ( equalsIgnoreCase( message, i, highCC, highCC.length() ) )
                                 newTokenType = BROADCAST_MSG_TYPE_HIGH;
                                 else if ( equalsIgnoreCase( message, i, urgentCC, urgentCC.length() ) )
                                  newTokenType = BROADCAST_MSG_TYPE_URGENT;

                    // A tag closes the current run. A tag at the very start yields an empty run
                    // with the default level, which updateOffscreenImage skips because it draws
                    // only non-empty runs.
                    if (newTokenType != 0) {
                        String temp = m_message.substring(m1, i);
                        token += temp;
                        m_parsedMessage += temp;
                        m_subMessages.addElement("" + tokenType + token);

                        tokenType = newTokenType;
                        token = "";
                        // Skips over the tag; this relies on all three tags being as long as
                        // normalCC (3 characters).
                        i += normalCC.length();
                        m1 = i;
                    }
                    else
                        i++;

                }
                else
                  i++;
            }

            // Emits the text after the last tag, or the whole text when there is no tag, as the
            // final run; a text that ends in a tag adds no trailing run.
            if ( i > m1 ) {
                String temp = m_message.substring( m1 );
			    token += temp;
			    m_parsedMessage += temp;
			    m_subMessages.addElement( "" + tokenType + token );
            }

		    for ( i = 0 ; i < m_subMessages.size(); i++ )
			    PrintMsg( (String) m_subMessages.elementAt( i ) );
		}

        /**
         * Compares the compareStringLength characters at i with the tag, ignoring case. The end is
         * clamped to the message length, so a tag cut off at the end compares a shorter piece and
         * fails, e.g. "ab[H" at i=2 compares "[H" with "[H]".
         */
        private boolean equalsIgnoreCase( String message, int i, String compareString, int compareStringLength ) {
    	    return message.substring(i, ((i + compareStringLength < message.length() ) ? i + compareStringLength : message.length())).
	      				           equalsIgnoreCase( compareString.substring( 0, (compareStringLength < compareString.length() ) ? compareStringLength : compareString.length() ));
        }

		public String getNewMsg()
		{
			return m_newMsg;
		}

		public String getOriginalMsg()
		{
			return m_message;
		}

		public String getParsedMessage()
		{
			return m_parsedMessage;
		}

		/**
		 * Decodes run i into its text and puts its level in type[0] from the leading digit, e.g.
		 * "3fire" gives "fire" and 3; an index out of range returns "" and leaves type[0] as it
		 * was.
		 */
		public String getParsedMessage( int i, int[] type )
		{
			String buf = "";

			if ( i >= 0 && i < m_subMessages.size() )
			{
				String msg = (String) m_subMessages.elementAt( i );

				type[0] = msg.charAt(0) - '0';
				buf = msg.substring(1);
			}

			return ( buf );
		}
	}

	/**
	 * Circular list of the messages in scroll order; it uses the outer panel's direction, strip
	 * width and Graphics. m_first is the head, the message that leaves the strip first and is then
	 * recycled to the tail; it is -1 when the list is empty. The other messages follow the head
	 * through next() when scrolling left and through prev() when scrolling right.
	 */
	protected final class CSSMessageBarMsgs extends Vector
	{
		private int m_first;
		/**
		 * Pixel gap between messages: the width of ten spaces, or, without Graphics, 0 in reset
		 * and 15 in insert.
		 */
		private int m_gap;

		public CSSMessageBarMsgs()
		{
			m_first = -1;
			m_gap = 0;
		}

		/**
		 * Empties the list; m_gap keeps its value.
		 */
		public void clear()
		{
			removeAllElements();
			m_first = -1;
		}

		/**
		 * Lays out all messages afresh, just outside the side of the strip they enter from.
		 * Scrolling left, the head is index 0 at m_scrollWidth, and each following message starts
		 * a gap after the previous one ends: with strip 300, gap 30 and widths 100 and 50, the
		 * starts are 300 and 430. Scrolling right, the head is the last index and ends at 0, and
		 * earlier ones stack leftwards: widths 100 then 50 give starts -100 and -180.
		 */
		public void reset()
		{
			if ( size() == 0 )
				return;

			m_gap = ( getGraphics() == null ) ? 0 : getGraphics().getFontMetrics().stringWidth( "          " );
			if ( m_bLeftScroll )
			{
				m_first = 0;

				int pos = m_scrollWidth;

				for ( int N=0; N<size(); N++)
				{
					CSSMessageBarMsg msg = msg(N);
					msg.m_start = pos;
					msg.m_width = ( getGraphics() == null ) ? 0 : getGraphics().getFontMetrics().stringWidth(msg.getParsedMessage());
					// Texts longer than 40 characters get 20% extra width, e.g. 250 becomes 300
					// pixels; updateMsg applies the same rule.
					if ( msg.getParsedMessage().length() > 40 )
						msg.m_width = (int)(msg.m_width*1.2);

					pos += msg.m_width;
					pos += m_gap;
				}
			}
			else
			{
				m_first = size() - 1;
				int pos = 0;

				for ( int N=m_first; N>=0; N--)
				{
					CSSMessageBarMsg msg = msg(N);
					msg.m_width = ( getGraphics() == null ) ? 0 : getGraphics().getFontMetrics().stringWidth(msg.getParsedMessage());
					if ( msg.getParsedMessage().length() > 40 )
						msg.m_width = (int)(msg.m_width*1.2);

					msg.m_start = pos - msg.m_width;

					pos -= msg.m_width;
					pos -= m_gap;
				}
			}
		}

		/**
		 * Returns null for any index outside 0..size()-1, including the -1 that an empty list
		 * produces.
		 */
		public CSSMessageBarMsg msg( int N )
		{
			return ( (0 <= N && N < size()) ? (CSSMessageBarMsg) elementAt( N ) : null );
		}

		/**
		 * Picks which messages updateOffscreenImage draws into an image visibleWidth wide:
		 * start[0] is the first to draw and count[0] how many, walking forward with next().
		 * Scrolling left, it takes the head and each following message while the next one starts
		 * before visibleWidth. Scrolling right, it walks back from the head while the previous
		 * message still ends at or right of the image's left edge, which lies at m_scrollWidth -
		 * visibleWidth in strip coordinates. Returns false only for an empty list.
		 */
		public boolean findStartCount( int[] start,	int[] count, int visibleWidth )
		{
			count[0] = 0;
			if ( size() == 0 )
				return ( false );

			if ( m_bLeftScroll )
			{
				start[0] = m_first;
				int N = m_first;

				do
				{
					// The count is raised before the test, so count[0] ends as the number of
					// messages before the first one past the edge, e.g. 1 when the message after
					// the head already starts past it.
					CSSMessageBarMsg msg = msg(next(N));
					count[0]++;
					if ( msg.m_start >= visibleWidth )
						return ( true );
					N = next(N);
				}
				while ( N != m_first );
			}
			else
			{
				start[0] = m_first;
				do
				{
					CSSMessageBarMsg msg = msg(prev(start[0]));
					count[0]++;
					if ( msg.m_start + msg.m_width	< m_scrollWidth - visibleWidth )
						return ( true );
					start[0] = prev(start[0]);
				}
				while ( start[0] != m_first );

				// Every message fits, so drawing starts after the head, and walking forward size()
				// steps ends on the head.
				start[0] = next(m_first);
			}
			
			return ( true );
		}

		/**
		 * True when the head overlaps the strip; unlike visible(), a right edge exactly at 0 does
		 * not count.
		 */
		public boolean isFirstVisible()
		{
			if ( size() == 0 )
				return ( false );

			CSSMessageBarMsg m_msg = msg(m_first);
			return ( ( m_msg.m_start < m_scrollWidth ) &&
					 ( m_msg.m_start + m_msg.m_width > 0) );
		}

		/**
		 * Adds a new message. The walk goes from the head in scroll direction while the index
		 * stays above m_first and the message there is visible; the stop point N decides the
		 * placement. updateMsg then parses and sizes the new message before it is placed.
		 */
		public void insert( CSSMessageBarMsg msg )
		{
			int N = m_first;

			m_gap = ( getGraphics() == null ) ? 15 : getGraphics().getFontMetrics().stringWidth( "          " );
			do
			{
				N = scrollIndex(N);
			}
			while ( N > m_first && visible(msg(N)) );

			updateMsg( msg );

			// Empty list: the message becomes the only one, placed just outside the entry side of
			// the strip.
			if ( N == -1 )
			{
				m_first = 0;
				insertElementAt( msg, m_first );

				if ( m_bLeftScroll )
					msg.m_start = m_scrollWidth;
				else
					msg.m_start = - msg.m_width;
			}
			else if ( N == m_first )
			{
				// The walk came back to the head, e.g. with a single message. The new message is
				// inserted beside the head, and makeLast places it behind the last message through
				// doSwitch and moves m_first back onto the old head, or drops the new message if
				// updateMsg flagged it deleted.
				if ( ! m_bLeftScroll )
					m_first++;

				insertElementAt( msg, m_first );

				makeLast(msg);
			}
			else
			{
				// Messages from the insertion point towards the head shift by the new message's
				// width plus the gap, e.g. 80 + 30 = 110 pixels.
				int round = msg.m_width + m_gap;
				if ( m_bLeftScroll )
				{
					// Inserting before the head raises the head's index by one.
					if ( N < m_first )
						m_first++;

					// The new message takes over the start of the message it displaces, and the
					// loop pushes that message and each later one, up to the head, right by round.
					insertElementAt( msg, N++ );
					CSSMessageBarMsg m_msg = msg(N);
					msg.m_start = m_msg.m_start;

					while ( N != m_first )
					{
						m_msg.m_start += round;
						N = next(N);
						m_msg = msg(N);
					}
				}
				else
				{
					// Scrolling right, m_first is raised to follow the head's index. The new
					// message goes after index N with its right edge aligned to that message's
					// right edge, and the loop then moves messages left by round while walking
					// back towards m_first.
					m_first++;

					CSSMessageBarMsg m_msg = msg(N++);
					insertElementAt( msg, N );
					msg.m_start = m_msg.m_start + m_msg.m_width - msg.m_width;

					while ( N != m_first )
					{
						m_msg.m_start -= round;
						N = prev(N);
						m_msg = msg(N);
					}
				}
			}
		}

		/**
		 * Runs after m_bLeftScroll has flipped. It walks from the head in the new direction,
		 * places each message that is off the strip behind the others through doSwitch, and makes
		 * the first message found on the strip the new head. An empty list leaves m_first at -1.
		 */
		public void changeDir()
		{
			int[] N = new int[1];

			N[0] = m_first;

			// skip invisible msgs
			N[0] = scrollIndex(N[0]);

			CSSMessageBarMsg m_msg = msg(N[0]);
			while ( m_msg != null && ! visible(m_msg) )
			{
				doSwitch( m_msg, N );
				m_msg = msg(N[0]);
			}

			m_first = N[0];
		}

		/**
		 * Moves the messages by amount pixels in the scroll direction, making size() calls from
		 * the head. Returns true when a head left the strip and was recycled or dropped, so
		 * positions that were never drawn may now be in use.
		 */
		public boolean scroll( int amount )
		{
			boolean	isChanged = false;
			int[] N = new int[1];

			N[0] = m_first;
			int count = size();

			while ( count-- > 0 )
				isChanged = scroll( N, isChanged, amount );

			return ( isChanged );
		}

		public boolean scroll()
		{
			return ( scroll(1) );
		}

		public int scrollIndex(int M)
		{
			return ( m_bLeftScroll ? next(M) : prev(M) );
		}

		/**
		 * Moves the message at M[0] and advances M[0] in scroll order. When that message is the
		 * head and has fully left the strip, makeLast recycles it and M[0] jumps to the new head,
		 * which the next call then moves.
		 */
		public boolean scroll( int[] M, boolean isChanged, int amount )
		{
			CSSMessageBarMsg m_msg = msg(M[0]);

			m_msg.m_start = (m_bLeftScroll ? (m_msg.m_start - amount) : (m_msg.m_start + amount) );

			if ( M[0] == m_first && ! visible(m_msg) )
			{
				if ( makeLast(m_msg) )
					isChanged = true;
				M[0] = m_first;
			}
			else
			{
				M[0] = scrollIndex(M[0]);
			}

			return ( isChanged );
		}

		/**
		 * True when the message overlaps [0, m_scrollWidth): start -100 with width 100 ends at 0
		 * and still counts, while start -101 does not.
		 */
		public boolean visible( CSSMessageBarMsg m_msg )
		{
			return ( (m_msg.m_start < m_scrollWidth) &&
					 (m_msg.m_start + m_msg.m_width) >= 0 );
		}

		/**
		 * Applies staged changes to the head, then either removes it if it is flagged deleted or
		 * moves it behind the last message with doSwitch; either way m_first ends on the next
		 * head. Always returns true.
		 */
		public boolean makeLast( CSSMessageBarMsg m_msg )
		{
			updateMsg( m_msg );

			if ( ( m_msg.m_status & MSG_BAR_STATUS_DELETED ) != 0 )
			{
				// Removing the head shifts later indices down. Scrolling left, the next head
				// slides into m_first's index, wrapping to 0 if the head was last; scrolling
				// right, the next head is the previous index.
				removeElementAt( m_first );
				if ( size() == 0 )
					m_first = -1;
				else if ( ! m_bLeftScroll )
					m_first = prev(m_first);
				else if ( m_first == size() )
					m_first = 0;
			}
			else
			{
				int[] N = new int[1];

				N[0] = m_first;
				doSwitch( m_msg, N );
				m_first = N[0];
			}

			return ( true );
		}

		/**
		 * Places m_msg behind the message that precedes it in scroll order and advances M[0].
		 * Scrolling left, it starts a gap after the previous message ends but never before
		 * m_scrollWidth, e.g. previous end 250, gap 30 and strip 300 give 300. Scrolling right, it
		 * ends a gap before the next message starts but never after 0. A lone message is placed
		 * from 0 and clamped the same way.
		 */
		public void doSwitch( CSSMessageBarMsg m_msg, int[] M )
		{
			if ( m_bLeftScroll )
			{
				CSSMessageBarMsg msg_prev = msg(prev(M[0]));

				m_msg.m_start = Math.max((msg_prev == m_msg) ?
								0 :
								(msg_prev.m_start + msg_prev.m_width + m_gap),
							m_scrollWidth);

				M[0] = next(M[0]);
			}
			else
			{
				CSSMessageBarMsg msg_next = msg(next(M[0]));

				m_msg.m_start = Math.min((msg_next == m_msg) ? 0 : (msg_next.m_start - m_gap), 0);
				m_msg.m_start -= m_msg.m_width;

				M[0] = prev(M[0]);
			}
		}

		/**
		 * Applies a message's staged level and text, and re-parses the text and recomputes the
		 * width when the text changed. It flags the message deleted when its start time compares
		 * as 1 with now, or its end time as -1. Returns true when a staged level or text was
		 * applied. m_pBase.alert receives the parsed text when the level newly becomes URGENT_WA,
		 * or when text or level change while it is URGENT_WA.
		 */
		public boolean updateMsg( CSSMessageBarMsg m_msg )
		{
			boolean isChanged = false;
			boolean  should_alert = false;

			CSSDateTimeSub currTime = new CSSDateTimeSub();
			currTime.setToNow();

			// A null time, or one whose isNull() is true, skips its half of the check.
			if ( m_msg.m_startTime != null && m_msg.m_endTime != null )
				if ( ( ! m_msg.m_startTime.isNull() && m_msg.m_startTime.compare(currTime,true) == 1 ) ||
				     ( ! m_msg.m_endTime.isNull() && m_msg.m_endTime.compare(currTime,true) == -1 ) )
					m_msg.m_status |= MSG_BAR_STATUS_DELETED;

			if ( m_msg.m_newDefaultType != 0 )
			{
				if ( m_msg.m_newDefaultType == BROADCAST_MSG_TYPE_URGENT_WA && m_msg.m_defaultType != BROADCAST_MSG_TYPE_URGENT_WA )
					should_alert = true;
				m_msg.m_defaultType = m_msg.m_newDefaultType;
				m_msg.m_newDefaultType = 0;

				isChanged = true;
			}

			if ( ! m_msg.m_newMsg.equals("") )
			{
				if ( m_msg.m_defaultType == BROADCAST_MSG_TYPE_URGENT_WA )
					should_alert = true;

				m_msg.parseNewMsg( m_msg.getNewMsg() );
				m_msg.m_width = ( getGraphics() == null ) ? 0 : getGraphics().getFontMetrics().stringWidth(m_msg.getParsedMessage());
				if ( m_msg.getParsedMessage().length() > 40 )
					m_msg.m_width = (int)(m_msg.m_width*1.2);

				m_msg.m_newMsg = "";

				isChanged = true;
			}
			else if ( isChanged )
			{
				// Only the level changed: the kept text is re-parsed so that runs before any tag
				// take the new default level; the width stays as it was.
				if ( m_msg.m_defaultType == BROADCAST_MSG_TYPE_URGENT_WA )
					should_alert = true;

				m_msg.parseNewMsg( m_msg.getOriginalMsg() );
			}

			if ( should_alert ) {
				m_pBase.alert( m_msg.getParsedMessage() );
			}

			return ( isChanged );
		}

		/**
		 * Circular successor: with size 3, next(2) is 0; an empty list gives -1.
		 */
		public int next(int M)
		{
			if ( size() == 0 )
				return ( -1 );
			else
				return ( ( ++M < size() ) ? M : 0 );
		}

		/**
		 * Circular predecessor: with three messages, prev(0) is 2.
		 */
		public int prev( int M )
		{
			if ( size() == 0 )
				return ( -1 );
			else
				return ( ( --M >= 0 ) ? M : ( size() - 1 ) );
		}

	}

	/**
	 * Logs to standard output, prefixed by CSSUtil's time stamp and "MsgBar: ".
	 */
	public static void PrintMsg(String message)
	{
		System.out.println( CSSUtil.getTimeStamp() + "MsgBar: " + message );
	}

	private static final int BORDER_SIZE = 2;
	private static final int BORDER_SIZE_TICKER = 1;

	// Initialized in initBroadcast()
	private static String normal;
	/**
	 * Together with normal, these hold the level names from the Init reply; updateBroadcastMsg
	 * compares each record's type field against them exactly.
	 */
	private static String high;
	private static String urgent;
	private static String urgentWA;

	/**
	 * Tags that parseNewMsg recognizes inside message text; only normalCC's first character and
	 * length are checked, so all three must share them.
	 */
	private static String normalCC;
	private static String highCC;
	private static String urgentCC;

	// For double buffering
	private Image 	m_offscreenImage;
	/**
	 * X position in the offscreen image where the visible strip begins: 0 for left scrolling and
	 * m_offscreenWidth - m_scrollWidth for right; scroll() moves it on each step.
	 */
	private int 	m_offscreenOffset;
	/**
	 * Four strip widths; with a 300-pixel strip the image is 1200 wide, so left scrolling can move
	 * 900 pixels before a full redraw.
	 */
	private int     m_offscreenWidth;
	private int     m_offscreenHeight;
	private int 	m_windowWidth;

	/**
	 * Strip rectangle inside the ticker's insets, set by initOffscreenImage.
	 */
	private int 	m_scrollX;
	private int 	m_scrollY;
	private int 	m_scrollWidth;
	private int 	m_scrollHeight;

	/**
	 * Direction read by the message list as well; true moves text towards the left.
	 */
	private boolean m_bLeftScroll;
	private boolean m_bFastScroll;
	/**
	 * Set while the mouse is over the ticker; onTimer then scrolls at the slow rate.
	 */
	private boolean m_bPaused;
	/**
	 * True when the normal speed is 0; onTimer then scrolls only while fast scrolling is on, that
	 * is while a button is held.
	 */
	private boolean m_normalScrollStop;
	/**
	 * Countdown of ticks until the next slow step while paused.
	 */
	private int 	m_slowScrollCount;
	/**
	 * Scroll steps per tick while fast scrolling.
	 */
	private int 	m_fastScrollSkip;
	/**
	 * Paused ticks between steps; -1 means no steps.
	 */
	private int 	m_slowScrollDelay;
	
	/**
	 * Scroll timer period in milliseconds, derived by setSpeed.
	 */
	private int 	m_timerValue;
	private Timer	m_timer;

	private boolean m_bLocked;
	/**
	 * Follows the Init reply; while it is true, the timer keeps polling even with the bar hidden.
	 */
	private boolean m_bAlwaysAlert;

	private Color 	m_bkColor;
	private Color 	m_normalColor;
	private Color 	m_highColor;
	private Color 	m_urgentColor;
	
	/**
	 * Set once the four style sheets have been fetched.
	 */
	private boolean    m_hasCSS = false;

	/**
	 * Prefixes drawn before every run of the matching level.
	 */
	private String  m_prefixNormal = "";
	private String  m_prefixHigh = "";
	private String  m_prefixUrgent = "";

	/**
	 * Shared message list; its layout reads this panel's direction and strip width.
	 */
	private CSSMessageBarMsgs m_msgs;
	/**
	 * Seconds between service polls; also the timer period while nothing scrolls.
	 */
	private int m_updateInterval;

	private Panel m_Panel1;
	private MessagePane m_ticker;
	private ScrollButton m_leftButton;
	private ScrollButton m_rightButton;
	private Label m_status;
	
	private java.awt.Color m_shadowColor;
	private java.awt.Color m_dkShadowColor;
	private java.awt.Color  m_highlightColor;
	private java.awt.Color  m_ltHighlightColor;
	public boolean m_onSize;
	
	/**
	 * Selectors passed to m_pBase.composeStyleSheet in setCSS. The sheets' applyBackground and
	 * applyForeground are called after the plain colours are set.
	 */
	private String ssPanelSelector = "javaMessageBar"; 
	private String ssNormalSelector = "javaMessageBar, Normal"; 
	private String ssHighSelector = "javaMessageBar, High"; 
	private String ssUrgentSelector = "javaMessageBar, Urgent"; 
	private CSSStyleSheet m_ssPanel = new CSSStyleSheet();
	private CSSStyleSheet m_ssNormal = new CSSStyleSheet();
	private CSSStyleSheet m_ssHigh = new CSSStyleSheet();
	private CSSStyleSheet m_ssUrgent = new CSSStyleSheet();
	
	/**
	 * Hosting applet: the service calls, RTL flag, parameters, images, alerts and busy state all
	 * come from it, so most methods need it non-null.
	 */
	private MessageBarApplet m_pBase=null;

	/**
	 * Counter template: %1 becomes the head's 1-based position and %2 the message count.
	 */
	private String m_sCounterText = "%1 of %2";

	/**
	 * Font of the first drawing pass, set on later offscreen images.
	 */
	private Font m_font = null;

	/**
	 * Sets the defaults (left scrolling, colours, 25 ms timer, 3-second polling) and builds the
	 * components; the timer is only started later, by start() or checkTimer.
	 */
	public CSSMessageBar( MessageBarApplet pBase )
	{
		super();
		m_offscreenImage		= null;
		m_offscreenOffset		= 0;
		m_offscreenWidth		= 0;
		m_offscreenHeight 		= 0;
		m_windowWidth	 		= 0;
		m_scrollX 				= 0;
		m_scrollY				= 0;
		m_scrollWidth 			= 0;
		m_scrollHeight			= 0;
		
		m_bLeftScroll			= true;
		m_bFastScroll			= false;
		m_bPaused			    = false;
		
		m_slowScrollCount		= 0;
		m_fastScrollSkip		= 10;
		m_slowScrollDelay 		= 3;
		
		m_bLocked 				= false;
		m_bAlwaysAlert			= false;
		m_bkColor 				= Color.black;
		m_normalColor 			= Color.green;
		m_highColor				= Color.yellow;
		m_urgentColor 			= Color.red;
		m_hasCSS 				= false;
		m_normalScrollStop 		= false;
		m_onSize 				= false;
		
		m_msgs = new CSSMessageBarMsgs();
		
		m_timerValue = 25; // timer delay in milliseconds
		m_timer = new Timer(m_timerValue, this);

		// default, 3 sec. later
		m_updateInterval = 3;
		m_pBase = pBase;
		
		if ( m_pBase == null )
			PrintMsg( "m_pBase is null" );

		initGUI();
	}

	/**
	 * initBroadcast runs first because it sets the tag strings that message parsing relies on.
	 */
	public void start()
	{
		PrintMsg("start");
		initBroadcast();
		m_timer.start();
	}

	/**
	 * Reads one length-prefixed field of the form *len*text at offset[0] and moves offset[0] past
	 * it: for "*5*hello*2*ok" at 0, it returns "hello" and leaves offset[0] at 8. Returns null
	 * when either star is missing; offset[0] has then still moved past the first character.
	 */
	private static String nextString( String message, int[] offset )
	{
		String string = null;
		boolean bError = false;

		if ( message.charAt( offset[0]++ ) != '*' )
			bError = true;
		else
		{
			int length;
			try
			{
				length = getIntFromString( message, offset );
			}
			catch ( NumberFormatException ex )
			{
				length = 0;
				bError = true;
			}

			if ( offset[0] >= message.length() || message.charAt( offset[0] )!= '*')
    			bError = true;

			if ( bError )
				string = null;
			else 
			{
				offset[0]++;

				string = message.substring( offset[0], offset[0] + length );
				offset[0] += length;
			}
		}

		return ( string );
	}

	/**
	 * Reads the decimal digits starting at Index[0] and leaves Index[0] on the first non-digit:
	 * "12*" gives 12 and index 2, and no digits gives 0 with the index unchanged.
	 */
	private static int getIntFromString(String sMessages, int[] Index) throws NumberFormatException
	{
		int I = Index[0];
		int iVal = 0;
		while (Character.isDigit(sMessages.charAt(I)) &&
			   Integer.valueOf(new Character(sMessages.charAt(I)).toString()).intValue() >= 0 &&
			   Integer.valueOf(new Character(sMessages.charAt(I)).toString()).intValue() < 10)
		{
			iVal = iVal * 10 + Integer.valueOf(new Character(sMessages.charAt(I)).toString()).intValue();
			I++;
		}
		Index[0] = I;

		return iVal;
	}

	/**
	 * Parses a comma-separated "r,g,b" string, trimming each part: "255, 128,0" gives (255,128,0).
	 * Parts after the third are ignored, and null input returns null.
	 */
	private static Color getColorFromString(String sColor)
	{
		int r = -1, g = -1, b = -1;

		if ( sColor == null )
			return null;

		int start = 0, end = -1, count = 0;

		String sTmp = sColor;

		int len = sTmp.length();

		do
		{
			end++;
			start = end;
			if (end >= len) break;
			end = sTmp.indexOf(",", start);
			if (end == -1) end = len;
			if (r < 0){
				r = Integer.valueOf(sTmp.substring(start, end).trim()).intValue();
				continue;
			}
			if (g < 0){
				g = Integer.valueOf(sTmp.substring(start, end).trim()).intValue();
				continue;
			}
			if (b < 0){
				b = Integer.valueOf(sTmp.substring(start, end).trim()).intValue();
			}
		}
		while ( true );

        return new Color( r, g, b );
	}

	/**
	 * Lays the messages out again off the strip, redraws the image and repaints the ticker.
	 */
	public void reset()
	{
		m_msgs.reset();
		updateOffscreenImage();
		m_ticker.repaint();
	}

	/*
	 *
	 * This method should invoke the following service method 
	 * to obtain the user preferences and messages
	 *
	 */
	public void updatePrefMsg()
	{
		// The service reply is the preference string and the query result joined by "-|||-"; e.g.
		// "Same-|||-End" keeps both preferences and messages as they are, and a reply without the
		// separator changes nothing.
		String msg = "";
		String userPref ="";

		int id_sep = 0;
		String sep = "-|||-";

		PrintMsg("call setToUserPreference and Call Query");

		// get the user preference from server
		msg = invokeMsgBarServiceMethod( "UpdatePrefMsg" );

		if ( msg != null )
		{
			id_sep = msg.indexOf(sep);

			if ( id_sep < 0 )
			{
				return;
			}
			else
			{
				userPref = msg.substring( 0, id_sep );

				// get the query value from server
				msg = msg.substring( id_sep + sep.length() );

				// parse the user preference
				setToUserPreference( userPref );

				// parse the broadcast mesages
				updateBroadcastMsgs( msg );
			}
		}
	}

	/**
	 * Calls a Message Bar service method through m_pBase and returns the returnVal property of the
	 * first ResultSet child. Returns null when the result set, child or value is missing or when
	 * any exception is thrown, and "" when m_pBase is null.
	 */
	private String invokeMsgBarServiceMethod( String methodName )
	{
		CSSPropertySetEx inPropSet = new CSSPropertySetEx();
		CSSPropertySetEx outPropSet = new CSSPropertySetEx();
		String msg = new String("");

		try
		{
			if ( m_pBase != null )
			{
				// SWEJI is sent as false on every Message Bar call in this class.
				inPropSet.setProperty( "SWEJI", "false" );				
				m_pBase.invokeMethod( "Message Bar", methodName, inPropSet, outPropSet);
				Enumeration result = outPropSet.enumChildren( "ResultSet" );
				if ( result == null )
				{
					PrintMsg( methodName + ".ResultSet return null" );
					return null;
				}
				
				CSSPropertySetEx child = (CSSPropertySetEx) result.nextElement();
				if ( child == null )
				{
					PrintMsg( methodName + ".nextElement return null" );
					return null;
				}
				msg = child.getProperty( "returnVal" );
			}
			if ( msg != null )
				return msg;
			else
			{
				PrintMsg( methodName + ".returnVal return null" );
				return null;
			}
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	/*
	 *
	 * This method should invoke the following service method 
	 * to obtain the user preferences
	 *
	 */
	public void setToUserPreference()
	{
		PrintMsg("call setToUserPreference");
		setToUserPreference( invokeMsgBarServiceMethod( "GetMsgBarPrefs" ) );
	}

	/**
	 * Reads the preference fields in a fixed order with nextString: normal, fast and slow speed;
	 * background and three level colours as "r,g,b"; the poll interval in seconds; and the three
	 * level prefixes. "Same" means no change. The font size is fixed at 1, and setFont has an
	 * empty body.
	 */
	private void setToUserPreference( String userPref )
	{
		if ( userPref == null )
			return;

		if ( userPref.equals( "Same" ) )
		{
			PrintMsg( "Preference is same as before" );	
			return;
		}

		int[] offset = new int[1];
		offset[0] = 0; 
		
		String speedNormal = nextString( userPref, offset );
		String speedFast = nextString( userPref, offset );
		String speedSlow = nextString( userPref, offset );
		int fontSize = 1;
		String color = nextString( userPref, offset );

		Color bkColor = getColorFromString( color );
		color = nextString( userPref, offset );

		Color normalColor = getColorFromString( color );
		color = nextString( userPref, offset );

		Color highColor = getColorFromString( color );
		color = nextString( userPref, offset );

		Color urgentColor = getColorFromString( color );

		setFont( fontSize );

		String interval = nextString( userPref, offset );
		if ( m_updateInterval != CSSUtilities.atoi( interval )  )
		{
			m_updateInterval = CSSUtilities.atoi( interval );
			PrintMsg( "will update every " + new Long( m_updateInterval ).toString() + " sec." );	
		}

		String prefix = nextString( userPref, offset );
		m_prefixNormal = prefix;
		prefix = nextString( userPref, offset );
		m_prefixHigh = prefix;
		prefix = nextString( userPref, offset );
		m_prefixUrgent = prefix;

		// Speeds and colours are applied before initOffscreenImage, whose reset redraws the image
		// with them; setSpeed also retunes the timer.
		setSpeed( CSSUtilities.atoi( speedNormal ), CSSUtilities.atoi( speedFast ), CSSUtilities.atoi( speedSlow ) );
		setColor( bkColor, normalColor, highColor, urgentColor );

		initOffscreenImage();
		doinvalidate();
	}

	/**
	 * Fetches the four style sheets from the applet only on the first call; m_hasCSS blocks later
	 * fetches.
	 */
	private void setCSS()
	{
		if ( !m_hasCSS )
		{
			m_ssPanel = m_pBase.composeStyleSheet( null , ssPanelSelector );
			m_ssNormal = m_pBase.composeStyleSheet( null , ssNormalSelector );
			m_ssHigh = m_pBase.composeStyleSheet( null , ssHighSelector );
			m_ssUrgent = m_pBase.composeStyleSheet( null , ssUrgentSelector );			
			m_hasCSS = true;
		}
	}	
	
	/**
	 * Uses the applet's m_bgColor as the background of the panel, ticker and buttons; gray and
	 * white are kept for the ticker border drawn in MessagePane.paint.
	 */
	public void setUIColors()
	{
		m_shadowColor = Color.gray;
		m_highlightColor   = Color.white;
		m_ltHighlightColor =  m_pBase.m_bgColor;
		m_dkShadowColor = Color.black;
		this.setBackground(m_ltHighlightColor);
		m_ticker.setBackground( m_ltHighlightColor);
		m_ticker.setForeground(m_shadowColor);
		m_leftButton.setBackground( m_ltHighlightColor);
		m_rightButton.setBackground( m_ltHighlightColor);
	}
	
	/**
	 * E.g. 255 gives pure red and 16711680 (0xFF0000) pure blue.
	 */
	public Color getColor(String sColor)
	{
		Color color = null;
		int value = CSSUtilities.atoi(sColor);
		// low byte is red, high byte is blue
		int red = value & 0xff;
		int green = (value & 0xff00) >> 8;
		int blue = (value & 0xff0000) >> 16;
		color = new Color(red,green,blue);
		return color;
	}
	
	/**
	 * Sets the in-text tags, then reads the Init reply fields in order: the allow flag, the
	 * always-alert flag, the four level names and the counter template. A missing result set,
	 * child or value returns early, leaving the tags set and the names as before.
	 */
	public void initBroadcast()
	{
		CSSPropertySetEx inPropSet = new CSSPropertySetEx();
		CSSPropertySetEx outPropSet = new CSSPropertySetEx();

		clearError();

		normalCC = "[N]";
		highCC = "[H]";
		urgentCC = "[U]";

		PrintMsg("call Init");

		String method = "Init";

		if ( m_pBase == null )
		{
			PrintMsg( "m_pBase is null" );
			return;
		}

		inPropSet.setProperty( "SWEJI", "false" );
		m_pBase.invokeMethod( "Message Bar", method, inPropSet, outPropSet);
		Enumeration result = outPropSet.enumChildren( "ResultSet" );
		if ( result == null )
		{
			PrintMsg( method + ".ResultSet return null" );
			return ;
		}
		
		CSSPropertySetEx child = (CSSPropertySetEx) result.nextElement();
		if ( child == null )
		{
			PrintMsg( method + ".nextElement return null" );
			return ;
		}
		
		String msg = child.getProperty( "returnVal" );
		if ( msg == null )
		{
			PrintMsg( method + ".returnVal return null" );
			return ;
		}

		int[] offset = new int[1];
		offset[0] = 0; 

		String query = msg;

		// Both flags compare with "TRUE" exactly. The second field is read to advance the offset,
		// but m_bAlwaysAlert ends up following the first field below.
		boolean bAllow =  nextString( query, offset ).equals( "TRUE" );

		m_bAlwaysAlert =  nextString( query, offset ).equals( "TRUE" );

		// names of the message types
		normal     	 = nextString( query, offset );
		high     	 = nextString( query, offset );
		urgent   	 = nextString( query, offset );
		urgentWA  	 = nextString( query, offset );

		String sCounterText = nextString( query, offset );
		// A template replaces m_sCounterText only if it contains both %1 and %2, e.g. "%1/%2".
		if ( sCounterText.length() > 0 )
		{
			int index0 = sCounterText.indexOf( "%1" );
			int index1 = sCounterText.indexOf( "%2" );
			if ( index0 != -1 && index1 != -1 )
				m_sCounterText = sCounterText;
		}

		if ( bAllow )
			m_bAlwaysAlert = true;
		else
			m_bAlwaysAlert = false;

        // The bar is shown only when alerting is allowed; showIt also picks the timer mode through
        // checkTimer.
        showIt( ( m_bAlwaysAlert ) );
		reset();

	}

	/**
	 * Stops the timer, empties the list and redraws an empty strip, then calls the service's Stop
	 * method.
	 */
	public void stopBroadcast()
	{
		PrintMsg( "stopBroadcast" );

		try
		{
			if ( m_timer != null )
				m_timer.stop(); // remove from timer queue
		}
		catch ( Exception e )
		{
			PrintMsg( "stop timer:" + e.toString() );
		}

		CSSPropertySetEx inPropSet = new CSSPropertySetEx();
		CSSPropertySetEx outPropSet = new CSSPropertySetEx();

		m_msgs.clear();
		reset();

		if ( m_pBase != null )
		{
			inPropSet.setProperty( "SWEJI", "false" );
			m_pBase.invokeMethod( "Message Bar", "Stop", inPropSet, outPropSet);
		}
	}

	/**
	 * Keeps the direction and turns fast scrolling off.
	 */
	public void startMsgScroll()
	{
		setScroll( m_bLeftScroll, false );
	}

	public int messageCount()
	{
		return m_msgs.size();
	}

	/**
	 * A visible bar keeps the message until it scrolls out as head, by flagging it deleted for
	 * makeLast; a hidden bar drops it at once and adjusts m_first.
	 */
	public void remove( String sMsgID )
	{
		int N = find(sMsgID);

		if ( N != -1 )
		{
			CSSMessageBarMsg msg = msg(N);

			if ( isVisible() )
			{
				msg.m_status |= MSG_BAR_STATUS_DELETED;
			}
			else
			{
				// E.g. head at 3 and N = 1: the head moves to index 2 through prev. When N is the
				// head while scrolling left, the next message slides into the same index, wrapping
				// to 0 if the head was last.
				m_msgs.removeElementAt(N);
				// m_first keeps naming the head, as in makeLast.
				if ( m_msgs.size() == 0 )
					m_msgs.m_first = -1;
				else if ( N < m_msgs.m_first || ( N == m_msgs.m_first && ! m_bLeftScroll ) )
					m_msgs.m_first = m_msgs.prev( m_msgs.m_first );
				else if ( m_msgs.m_first == m_msgs.size() )
					m_msgs.m_first = 0;
			}
		}
	}

	/**
	 * Linear search by id; returns -1 when absent.
	 */
	public int find(String sMsgID)
	{
		int N;
		for ( N = 0; N< m_msgs.size(); N++)
		{
			CSSMessageBarMsg msg = msg(N);

			if ( msg.m_id.equals(sMsgID) )
				return ( N );
		}

		return -1;
	}

	/**
	 * Non-broadcast message whose end time is iminuteDuration minutes from now; its start time is
	 * left unchanged.
	 */
	public void set( String sMsgID, String sMsg, int iDefaultType, int iminuteDuration)
	{
		CSSDateTimeSub sl = new CSSDateTimeSub();
				
		sl.setToNow();
		sl.addTime(0, iminuteDuration, 0);
		set(sMsgID, sMsg, iDefaultType, null, sl, false);
	}

	/**
	 * Normal level, ending 30 minutes from now.
	 */
	public void set( String sMsgID, String sMsg )
	{
		set( sMsgID, sMsg, BROADCAST_MSG_TYPE_NORMAL, 30 );
	}

	/**
	 * Same as the full overload with the broadcast flag set.
	 */
	public void set( String sMsgID, String sMsg, int iDefaultType, CSSDateTimeSub sl, CSSDateTimeSub el)
	{
		set(sMsgID, sMsg, iDefaultType, sl, el, true);
	}

	/**
	 * Adds or updates a message; line breaks become spaces. An existing message loses its deleted
	 * flag, gets its text staged only if it differs other than in case and its level only if it
	 * differs, and updateMsg applies both. A new message goes through insert, after which the
	 * timer and the image are refreshed. Both then take the given times and the UPDATED flag that
	 * broadcastUpdateDone checks.
	 */
	public void set( String sMsgID, String sMsg, int iDefaultType, CSSDateTimeSub sl, CSSDateTimeSub el, boolean isBroadCast)
	{
		StringBuffer buffer = new StringBuffer( sMsg );

		for ( int N=0; N<buffer.length(); N++)
			if ( buffer.charAt(N) == '\r'  || buffer.charAt(N) == '\n' )
				buffer.setCharAt( N, ' ' );

		int N = find(sMsgID);

		CSSMessageBarMsg msg = null;
		if ( N != -1 )
		{
			msg = msg(N);

			PrintMsg( "Replace Msg: " + msg.getString() );

			msg.m_status &= ~MSG_BAR_STATUS_DELETED;

			if ( ! msg.getOriginalMsg().equalsIgnoreCase( buffer.toString() ) )
				msg.m_newMsg = buffer.toString();

			if ( msg.m_defaultType != iDefaultType )
				msg.m_newDefaultType = iDefaultType;

			m_msgs.updateMsg(msg);
		}
		else
		{
			msg = new CSSMessageBarMsg( sMsgID,	buffer.toString(), iDefaultType );
			PrintMsg( "New Msg: " + msg.getString() );
			m_msgs.insert(msg);

			checkTimer();
			updateOffscreenImage();
		}

		// The times are stored after updateMsg or insert has run, so that deletion check used the
		// previous times; the next updateMsg uses these.
		if ( sl != null )
			msg.m_startTime = sl;

		if ( el != null )
			msg.m_endTime = el;

		if ( isBroadCast )
			msg.m_status |= MSG_BAR_STATUS_BROADCAST;
		msg.m_status |= MSG_BAR_STATUS_UPDATED;
	}

	public CSSMessageBarMsg msg(int N)
	{
		return ( m_msgs.msg(N) );
	}

	/**
	 * The style sheets are fetched here, on the first invalidation.
	 */
	public void doinvalidate()
	{
		setCSS();
		invalidate();
	}

	/**
	 * checkTimer runs after the visibility change because its choice of timer mode depends on
	 * isVisible().
	 */
	public void showIt( boolean isVisible )
	{
		setVisible( isVisible );
		doinvalidate();
		checkTimer();
	}

	public void showIt()
	{
		showIt(true);
	}

	public void setFont( int fontSize )
	{
	}

	public void setColor( Color bkColor, Color normalColor, Color highColor, Color urgentColor )
	{
		m_bkColor = bkColor;
		m_normalColor = normalColor;
		m_highColor = highColor;
		m_urgentColor = urgentColor;
	}

	/**
	 * Turns speed settings into timer parameters. The normal speed sets the period: -1 gives 20
	 * ms, otherwise 55 - speed/2, so 50 gives 30 ms and 100 gives 5 ms; 0 gives 55 ms but stops
	 * normal scrolling. fastSpeed/5 is the steps per tick while a button is held, e.g. 50 gives
	 * 10. The slow speed sets the paused delay (100 - slow)/10 + 1 ticks, e.g. 50 gives 6, and 0
	 * gives -1.
	 */
	public void setSpeed( int normalSpeed, int fastSpeed, int slowSpeed )
	{
		if (normalSpeed == 0)
			m_normalScrollStop = true;
		else
			m_normalScrollStop = false;
			
		int N = 0;

		if ( normalSpeed == -1 )
			N = 20;
		else
		{
			N = 50 - normalSpeed/2;
			N += 5;
		}

		m_timerValue = N;

		m_fastScrollSkip = fastSpeed/5;
		m_slowScrollDelay = (slowSpeed == 0 ) ? -1 : (100 - slowSpeed)/10 + 1;

		checkTimer();
	}

	/**
	 * Defaults: 30 ms period, 10 fast steps per tick and a paused delay of 6 ticks.
	 */
	public void setSpeed()
	{
		setSpeed( 50, 50, 50 );
	}

	/**
	 * Reloads the preferences and Init data, which may show or hide the bar, and returns the
	 * resulting visibility.
	 */
	public boolean toggleState()
	{
		setToUserPreference();

		initBroadcast();
		doinvalidate();

		return ( isVisible() );
	}

	/*
	 *
	 * This method should invoke the following service method 
	 * to obtain the messages
	 *
	 */
	protected void updateBroadcastMsgs()
	{
		String method = "Query";

		PrintMsg("call Query");

		updateBroadcastMsgs( invokeMsgBarServiceMethod( method ) );
	}

	/**
	 * Handles a Query reply: "Error" re-lays out the current messages, "Same" and "End" change
	 * nothing, and anything else is a run of records that each start with "Msg". Broadcast
	 * messages not repeated in the run are removed afterwards. Any exception is swallowed, which
	 * also skips the removal step for that round.
	 */
	protected void updateBroadcastMsgs( String msg )
	{
		try
		{
		if ( msg == null )
		{
			PrintMsg( "Query.returnVal return null" );
			return ;
		}

		String query = msg;

		if ( query.equals("Error") )
		{
			PrintMsg( "Query return Error" );
			reset();
		}
		else if ( query.equals("Same") || query.equals("End") )
		{
		}
		else
		{
			broadcastUpdateStarted();

			String chunk = query;

			// Each record is "Msg" followed by five nextString fields (id, text, type name, start,
			// end), e.g. "Msg*2*m1*2*hi*..."; the loop stops at the first remainder that does not
			// start with "Msg" in any case, or when nothing is left.
			while ( chunk.length() > 2 && chunk.substring( 0, 3 ).equalsIgnoreCase( "Msg" ) )
			{
				chunk = updateBroadcastMsg( chunk.substring( 3 ) );

				if (chunk.equals(""))
					break;
			}
			broadcastUpdateDone();
			checkTimer();
		}
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Clears UPDATED on every broadcast message, so that only the ones the reply sets again
	 * survive broadcastUpdateDone.
	 */
	protected void broadcastUpdateStarted()
	{
		PrintMsg("broadcastUpdateStarted");

		for ( int N = 0; N < m_msgs.size(); N++)
		{
			PrintMsg( msg(N).getString() );
			if ( (msg(N).m_status & MSG_BAR_STATUS_BROADCAST) != 0 )
			{
				msg(N).m_status =
					msg(N).m_status & ~ MSG_BAR_STATUS_UPDATED;
			}
		}
	}

	/**
	 * Parses one record, passes it to set() as a broadcast message and returns the text after it.
	 * Returns null as soon as a field is malformed, before anything changes.
	 */
	protected String updateBroadcastMsg( String chunk )
	{
		int[] offset = new int[1];
		String field;
		String startText;

		CSSDateTimeSub startTime = new CSSDateTimeSub();
		CSSDateTimeSub endTime = new CSSDateTimeSub();

		int iDefaultType = 0;

		offset[0] = 0; 
		field = nextString( chunk, offset );
		if ( field == null )
			return (null);
		String ID = field;

		field = nextString( chunk, offset );
		if ( field == null )
			return (null);
		String message = field;

		field = nextString( chunk, offset );
		if ( field == null )
			return (null);
		String type = field;

		field = nextString( chunk, offset );
		if ( field == null )
			return (null);
		startText = field;

		field = nextString( chunk, offset );
		if ( field == null )
			return (null);
		startTime = new CSSDateTimeSub(startText);	
		endTime = new CSSDateTimeSub(field);
		
		// A type that matches none of the four names keeps level 0, whose runs
		// updateOffscreenImage draws with the urgent colour, style and prefix.
		if ( type.equals( normal ) )
		{
			iDefaultType = BROADCAST_MSG_TYPE_NORMAL;
		}
		else if ( type.equals( high ) )
		{
			iDefaultType = BROADCAST_MSG_TYPE_HIGH;
		}
		else if ( type.equals( urgent ) )
		{
			iDefaultType = BROADCAST_MSG_TYPE_URGENT;
		}
		else if ( type.equals( urgentWA ) )
		{
			iDefaultType = BROADCAST_MSG_TYPE_URGENT_WA;
		}

		set( ID, message, iDefaultType, startTime, endTime, true );

		chunk = chunk.substring( offset[0] );

		return chunk;
	}

	/**
	 * Removes the broadcast messages that no record in the last reply refreshed; messages from the
	 * minute-duration set overloads lack the BROADCAST flag unless a later broadcast sets it.
	 */
	protected void broadcastUpdateDone()
	{
		PrintMsg("broadcastUpdateDone");

		for ( int N = 0; N < m_msgs.size(); N++)
		{
			if ( (msg(N).m_status & MSG_BAR_STATUS_BROADCAST) != 0 &&
					(msg(N).m_status & MSG_BAR_STATUS_UPDATED) == 0 )
			{
				PrintMsg( "Remove :" + msg(N).getString() );
				remove( msg(N).m_id );
			}
		}
	}

	/**
	 * Picks one of three timer modes. With messages and a visible bar, it ticks every m_timerValue
	 * ms to scroll; with the bar hidden and always-alert off, it stops. Otherwise, with no
	 * messages or hidden with always-alert, it ticks once per poll interval, e.g. 3 s gives 3000
	 * ms. The timer is only touched when it is not running or its delay differs.
	 */
	protected void checkTimer()
	{
		if ( ! isVisible() )
			PrintMsg( "checkTimer: isVisible = false" );

		if ( messageCount() > 0 && isVisible() )
		{
			if ( !m_timer.isRunning() || m_timer.getDelay() != m_timerValue)
			{
				PrintMsg( "Set timer to " + new Float(((float)m_timerValue)/MSECS_IN_SEC).toString() + " sec." );	
				m_timer.setDelay( m_timerValue );
				if ( !m_timer.isRunning() )
					m_timer.start();
			}
		}
		else if ( ! m_bAlwaysAlert && ! isVisible() )
		{
			if ( m_timer.isRunning() )
			{
				PrintMsg( "checkTimer: timer will stop." );
				m_timer.stop();
			}
		}
		else if ( !m_timer.isRunning() || m_timer.getDelay() != m_updateInterval*MSECS_IN_SEC )
		{
			PrintMsg( "Set timer to " + new Long( m_updateInterval ).toString() + " sec." );	
			m_timer.setDelay( m_updateInterval*MSECS_IN_SEC );
			if ( !m_timer.isRunning() )
				m_timer.start();
		}
	}

	/**
	 * Measures the ticker inside its insets, stores the strip rectangle and makes the image four
	 * strips wide, e.g. 300 by 16 gives 1200 by 16; an image of the right size is kept. Without
	 * Graphics or with a non-positive size, nothing is measured. reset() always follows, laying
	 * out and drawing with the current strip width.
	 */
	protected void initOffscreenImage()
	{
		if ( getGraphics() != null && m_ticker != null )
		{
			Dimension dim = m_ticker.getSize();
			Insets inset = m_ticker.getInsets();

			dim.width  -= inset.left + inset.right;
			dim.height -= inset.top + inset.bottom;

			if ( dim.width > 0 && dim.height > 0 )
			{
				m_scrollX = inset.left;
				m_scrollY = inset.top;
				m_scrollWidth = dim.width;
				m_scrollHeight = dim.height;

				if ( m_offscreenWidth != 4 * dim.width || 
					 m_offscreenHeight != dim.height ||
					 m_offscreenImage == null )
				{
					m_offscreenWidth = 4 * dim.width;
					m_offscreenHeight = dim.height;
					m_offscreenImage = createImage( m_offscreenWidth,
												  m_offscreenHeight );
					PrintMsg( "initOffscreenImage: m_offscreenWidth: " + 
								new Integer( m_offscreenWidth ).toString() + 
								", m_offscreenHeight: " +  
								new Integer( m_offscreenHeight ).toString() );
				}
			}
			else
			{
				PrintMsg( "Wrong: initOffscreenImage: ticker's dimension: " + dim.toString() );
			}
		}

		if ( m_offscreenImage == null )
		{
			PrintMsg( "Wrong: initOffscreenImage is null" );
		}

		reset();
	}

	/**
	 * Zeroing the size makes the next initOffscreenImage create a new image.
	 */
	protected void releaseOffscreenImage()
	{
		m_offscreenWidth = 0;
		m_offscreenHeight = 0;
		m_offscreenImage = null;
	}

	/**
	 * Redraws the image from the current positions. It puts the window back at the entry-side end
	 * of the image, fills the background, and draws each chosen message run by run in its level
	 * colour and prefix, with strip position p drawn at image x = p + m_offscreenOffset. Ends by
	 * updating the counter for the head, and does nothing until an image exists.
	 */
	protected synchronized void updateOffscreenImage()
	{
		if ( m_offscreenImage == null )
			return;

		Graphics	g = null;

		g = m_offscreenImage.getGraphics();

		// The first image's font is remembered and set on each later image's Graphics.
		if ( m_font == null )
			m_font = g.getFont();
		else
			g.setFont( m_font );

		if ( m_bLeftScroll )
			m_offscreenOffset = 0;
		else
			m_offscreenOffset = m_offscreenWidth - m_scrollWidth;

		int[] N = new int[1];
		int[] cnt = new int[1]; 

		N[0] = 0;
		cnt[0] = 0;

		int x = 0;
		int yBase;

		FontMetrics fm;
		fm = g.getFontMetrics();
		yBase = fm.getLeading()+fm.getMaxAscent();

		// Erase next background to be scrolled data in off-screen image
		g.setColor( m_bkColor );
		m_ssPanel.applyBackground(g);
		g.fillRect( 0, 0, m_offscreenWidth, m_offscreenHeight);

		// Passing the image width lets findStartCount stop at the first message beyond the image.
		if ( m_msgs.findStartCount( N, cnt, m_offscreenWidth ) ) 
		{
			// accumulated width of the drawn prefixes
			int x_offset = 0;

			// x_offset grows with every prefix drawn in this pass, so each message is drawn right
			// of its m_start by the total prefix width drawn before it, including the prefixes of
			// earlier messages.
			while (cnt[0]-- > 0)
			{
				CSSMessageBarMsg msg = msg( N[0] );
				N[0] = m_msgs.next(N[0]);

				x = msg.m_start + m_offscreenOffset + x_offset;

				String itemText;

				int[] type = new int[1];
				type[0] = 0;
				Color currColor;
				CSSStyleSheet currSS;

				for ( int i = 0; i < msg.m_subMessages.size(); i++ )
				{
					itemText = msg.getParsedMessage(i, type);
					if ( itemText.length() > 0 )
					{
						if ( type[0] == BROADCAST_MSG_TYPE_NORMAL )
						{
							currColor = m_normalColor;
							currSS = m_ssNormal;
							itemText = m_prefixNormal + itemText;
							x_offset += g.getFontMetrics().stringWidth( m_prefixNormal );
						}
						else if ( type[0] == BROADCAST_MSG_TYPE_HIGH )
						{
							currColor = m_highColor;
							currSS = m_ssHigh;
							itemText = m_prefixHigh + itemText;
							x_offset += g.getFontMetrics().stringWidth( m_prefixHigh );
						}
						else
						{
							currColor = m_urgentColor;
							currSS = m_ssUrgent;
							itemText = m_prefixUrgent + itemText;
							x_offset += g.getFontMetrics().stringWidth( m_prefixUrgent );
						}

						g.setColor( currColor );
						currSS.applyForeground(g);

						g.drawString( itemText, x, yBase );

						x += g.getFontMetrics().stringWidth( itemText );
					}
				}
			}			
		}

		// E.g. head index 2 of 5 messages shows "3 of 5"; an empty list shows "0 of 0".
		setCounterText(m_msgs.m_first);
	}

	/**
	 * Advances the window by amount, and the messages by the same amount. Scrolling left, once the
	 * window would run past the image's end, the image is redrawn from offset 0 and the messages
	 * are not moved on that call; with a 300-wide strip and a 1200-wide image, that happens after
	 * 900 pixels. A recycled head also forces a redraw, because its new position was not drawn.
	 * Right scrolling mirrors this, with the offset falling below 0.
	 */
	protected void scroll( int amount )
	{
		boolean	isChanged = false;

		if ( m_bLeftScroll )
		{
			m_offscreenOffset += amount;

			if ( m_offscreenOffset > m_offscreenWidth - m_scrollWidth )
				isChanged = true;
			else if ( m_msgs.scroll( amount ) )
				isChanged = true;

			if ( isChanged )
				updateOffscreenImage();
		}
		else
		{
			m_offscreenOffset -= amount;

			if ( m_offscreenOffset < 0 )
				isChanged = true;
			else if ( m_msgs.scroll( amount ) )
				isChanged = true;

			if ( isChanged )
				updateOffscreenImage();
		}
	}

	protected void scroll()
	{
		scroll( 1 );
	}

	/**
	 * Acts only on a real change; the flag flips first because changeDir reads it.
	 */
	protected void changeScrollDir( boolean bLeft )
	{
		if ( m_bLeftScroll != bLeft )
		{
			m_bLeftScroll = bLeft;
			m_msgs.changeDir();
			updateOffscreenImage();
			m_ticker.repaint();
		}
	}

	/**
	 * Fills %1 with top and %2 with total in whichever order they appear: "%1 of %2" with 3 and 5
	 * gives "3 of 5", and "%2: %1" gives "5: 3". A template missing either marker is replaced by
	 * the default.
	 */
	protected String getCounterText( int top, int total )
	{
		String topValue  = new Integer( top ).toString();
		String totalValue = new Integer( total ).toString();

		String paramStr0 = "%1";
		String paramStr1 = "%2";

		int index0 = m_sCounterText.indexOf( paramStr0 );
		int index1 = m_sCounterText.indexOf( paramStr1 );

		if (index0 == -1 || index1 == -1)
		{
			m_sCounterText = "%1 of %2";
			index0 = m_sCounterText.indexOf( paramStr0 );
			index1 = m_sCounterText.indexOf( paramStr1 );
		}

		if (index1 > index0)
			return ( m_sCounterText.substring(0, index0) + topValue +
					 m_sCounterText.substring(index0 + 2, index1) +	totalValue +
					 m_sCounterText.substring(index1 + 2));
		else
			return ( m_sCounterText.substring(0, index1) + totalValue +
					 m_sCounterText.substring(index1 + 2, index0) +	topValue +
					 m_sCounterText.substring(index0 + 2));
	}

	/**
	 * base is the head's index, shown 1-based; -1 stands for an empty list.
	 */
	protected void setCounterText( int base )
	{
		String s;
		if ( base != -1 )
		{
			s = getCounterText( base+1, messageCount() );
		}
		else
		{
			s = getCounterText( 0,0 );
		}

		updateStatus( s );
	}

	/**
	 * Changes the direction only when it differs, then sets fast scrolling.
	 */
	protected void setScroll( boolean bLeftScroll, boolean bFastScroll )
	{
		if ( m_bLeftScroll != bLeftScroll )
			changeScrollDir( bLeftScroll );

		m_bFastScroll = bFastScroll;
	}

	protected void clearError()
	{
	}

	protected void logError( String errMessage )
	{
		if ( (errMessage == null) || (errMessage.length() <= 0) )
			errMessage = "";
	}//logError

	protected String getLocalString( int stringID )
	{
		return ( "" );
	}//getLocalString

	/**
	 * Synchronized on this panel, the same lock updateOffscreenImage takes, so a tick never runs
	 * while another caller is inside a redraw.
	 */
	public synchronized void timeElapsed()
	{
     	onTimer();
	}

	public void componentResized( ComponentEvent e )
	{
	}

	public void componentMoved( ComponentEvent e )
	{
	}

	public void componentShown( ComponentEvent e )
	{
	}

	public void componentHidden( ComponentEvent e )
	{
	}

    private long lPrevTime = 0;
	private long lPrevUpdate = new Date().getTime();

	/**
	 * On each tick, logs "alive" at most once a minute and polls the service once more than
	 * m_updateInterval seconds have passed (3 s means after 3000 ms). It then scrolls, unless
	 * normal scrolling is stopped and no button is held, and finally repaints.
	 */
	public void onTimer()
	{
     	Date date = new Date();

		if ( date.getTime() - lPrevTime > 60000 )
		{
			PrintMsg("alive");		
			lPrevTime = date.getTime();
		}

		if ( (date.getTime()-lPrevUpdate) > m_updateInterval*MSECS_IN_SEC )
		{
			// While the applet is in high-interactivity mode and busy, the whole tick is skipped,
			// scrolling included, and lPrevUpdate keeps its old value, so the poll is retried on
			// the next tick.
			if (m_pBase.m_bIsHighInteract && m_pBase.getBusy())
				return ;

			this.updatePrefMsg();
			lPrevUpdate = date.getTime();
		}
			
		// do nothing in this case
		if ( m_normalScrollStop && !m_bFastScroll )
			return ;

		// While paused, one step is taken every m_slowScrollDelay + 1 ticks: with delay 6, the
		// count reloads to 6, counts down over six ticks and steps on the tick that reaches 0. A
		// delay of -1 keeps the count at -1, so no step is taken.
		if ( m_bPaused )
		{
			if ( m_slowScrollDelay == -1 || m_slowScrollCount-- <= 0 )
				m_slowScrollCount = m_slowScrollDelay;
		}
		else
		{
			// Not paused: a step on every tick.
			m_slowScrollCount = 0;
		}

		if ( m_slowScrollCount == 0 )
		{
			// At a period of 5 ms or less and without fast scrolling, each step is 2 pixels.
			int amount = ( m_bFastScroll || m_timerValue > 5 ) ?  1 : 2;
			// Fast scrolling repeats the step m_fastScrollSkip times per tick; a skip of 0 still
			// takes one step, since the loop tests after the body.
			int skip = m_bFastScroll ? m_fastScrollSkip : 1;

			do
			{
				scroll(amount);
			}
			while ( --skip > 0 );
		}

		if ( m_ticker.getGraphics() != null )
		{
			m_ticker.repaint();
		}
		else
			PrintMsg("Fail to repaint");
	}//onTimer

	/**
	 * Ignores calls that keep the width. Places the bar one pixel in from the applet's left edge
	 * or, under RTL, mirrored to its right edge: an 800-wide applet and cx 600 give x 201. The
	 * offscreen image is then rebuilt for the new strip width.
	 */
	public void onSize( int cx, int cy )
	{
		if ( cx == getSize().width )
			return;

		Rectangle panelRect =  m_pBase.getBounds() ;

		setSize( cx,cy );

		if ( m_pBase.isRTL() )
			setBounds( panelRect.width - cx + 1, 1, cx, cy );
		else
			setBounds( 1, 1, cx, cy );

		validate();

		releaseOffscreenImage();
		initOffscreenImage();
	}

	/**
	 * Stops the timer and drops the offscreen image.
	 */
	public void onDestroy()
	{
		if ( m_timer != null )
			m_timer.stop();

		releaseOffscreenImage();
	}

	/**
	 * Builds the layout: the counter label in the east, and in the centre a panel with the left
	 * button, the ticker and the right button. The starting direction is left unless the applet is
	 * RTL; setScroll runs before any image exists, so its redraw does nothing.
	 */
	public void initGUI()
	{
		setLayout( new BorderLayout() );

		m_Panel1 = new Panel();

		m_Panel1.setLayout( new BorderLayout() );

		addComponentListener( this );
		m_leftButton = new ScrollButton(true);
        m_rightButton = new ScrollButton(false);
		m_leftButton.addMouseListener( this );
		m_rightButton.addMouseListener( this );

		m_status = new Label();
		m_status.setAlignment( Label.LEFT );
		updateStatus( "           " );
		m_ticker = new MessagePane();

   		m_Panel1.add("West", m_leftButton);
		m_Panel1.add("Center", m_ticker);
		m_Panel1.add("East", m_rightButton);

		add( "East", m_status );
   		add("Center", m_Panel1);
		setScroll( (!m_pBase.isRTL()), false);
		setUIColors();
	}

	/**
	 * Width 0 leaves the width to the layout; the height fits one line plus 6 pixels, e.g. ascent
	 * 12, descent 3 and leading 1 give 23.
	 */
	public Dimension getPreferredSize()
	{
		FontMetrics fm = getGraphics().getFontMetrics();
		return new Dimension( 0, fm.getMaxAscent() + fm.getMaxDescent() + 2 * fm.getLeading() + 2 + 4 );
	}

	/**
	 * The strip itself: hovering the mouse pauses scrolling, and resize events record its size for
	 * the border.
	 */
	private class MessagePane extends Panel implements MouseListener, ComponentListener
	{
		protected Dimension m_dim = null;

		public MessagePane()
		{
			addMouseListener( this );
			addComponentListener( this );
		}

		/**
		 * Takes the parent's whole size.
		 */
		public Dimension getPreferredSize()
		{
			return new Dimension( getParent().getSize().width, getParent().getSize().height );
		}

		public void mouseClicked( MouseEvent e )
		{
		}

		public void mouseEntered( MouseEvent e )
		{
			m_bPaused = true;
		}

		public void mouseExited( MouseEvent e )
		{
			m_bPaused = false;
		}

		public void mousePressed( MouseEvent e )
		{
		}

		public void mouseReleased( MouseEvent e )
		{
		}

		public void componentResized( ComponentEvent e )
		{
			m_dim = getSize();
 		}

		public void componentMoved( ComponentEvent e )
		{
		}

		public void componentShown( ComponentEvent e )
		{
		}

		public void componentHidden( ComponentEvent e )
		{
		}

		// paint directly without clearing the background
		public void update( Graphics g )
		{
			paint(g);
		}

		/**
		 * Copies the strip-wide slice starting at m_offscreenOffset into the inset area, or fills
		 * that area with the background when there is no image. The border, with highlight on the
		 * bottom and right and shadow on the top and left, appears only after the first resize
		 * event sets m_dim.
		 */
		public void paint( Graphics g )
		{        
			if ( m_offscreenImage != null )
			{
				g.drawImage( m_offscreenImage, m_scrollX, m_scrollY, 
							m_scrollX + m_scrollWidth, m_scrollY + m_scrollHeight,
							m_offscreenOffset, 0, m_offscreenOffset + m_scrollWidth, m_offscreenHeight, this );
			}
			else
			{
				g.setColor( m_bkColor );
				m_ssPanel.applyBackground(g);
				g.fillRect( m_scrollX, m_scrollY, m_scrollWidth, m_scrollHeight );
			}

			if ( m_dim != null)
			{
				int width = m_dim.width;
				int height = m_dim.height;

				g.setColor( m_highlightColor );
				g.drawLine( 0, height-1, width - 1, height - 1);
				g.drawLine( width - 1, 0, width - 1, height - 1);
				g.setColor( m_shadowColor );
				g.drawLine( 0, 0, width - 1, 0);
				g.drawLine( 0, 0, 0, height - 1);
			}
		}

	}

	/**
	 * Image-only button whose presses reach the outer panel's mouse listener. Under RTL the images
	 * are swapped, so the left button shows the image named by ScreenJumpTabRightOnBitmap.
	 */
	private class ScrollButton extends Component
	{ 
		private boolean m_bLeft;
		private Image m_img = null;
		private Dimension d = new Dimension(20,15);

		public ScrollButton( boolean bLeft )
		{ 
			m_bLeft = bLeft;
			String gif = "" ;
		
			// pick the image depending on RTL or LTR
			if (m_bLeft) {
				if(m_pBase.isRTL()) {
					gif = m_pBase.getParameter("ScreenJumpTabRightOnBitmap") ;
					if(gif==null) gif = m_pBase.getParameter("ScreenJumpTabRightOnBitmap") ;
				} else {
				    gif = m_pBase.getParameter("ScreenJumpTabLeftOnBitmap") ;
					if(gif==null) gif = m_pBase.getParameter("ScreenJumpTabLeftOnBitmap") ;
				}
			} else {
				if(m_pBase.isRTL()) {
					gif = m_pBase.getParameter("ScreenJumpTabLeftOnBitmap") ;
					if(gif==null) gif = m_pBase.getParameter("ScreenJumpTabLeftOnBitmap") ;
				} else {
				    gif = m_pBase.getParameter("ScreenJumpTabRightOnBitmap") ;
					if(gif==null) gif = m_pBase.getParameter("ScreenJumpTabRightOnBitmap") ;
				}
			}
			
			// The image URL is URLBase + ImageURL + "/" + file name; loading waits up to 5000 ms,
			// and an exception is logged.
			String URLString = m_pBase.getParameter("URLBase") ;
			if (URLString == null) URLString = m_pBase.getParameter("URLBase") ;

			String dirGif = m_pBase.getParameter("ImageURL") ;
			if (dirGif == null) dirGif = m_pBase.getParameter("ImageURL") ;					

			if (gif != null  &&
				URLString != null  &&
				dirGif != null )
			{
				try 
				{
					PrintMsg( "Load image: " + URLString + dirGif + "/" + gif );
					m_img = m_pBase.getImage( new URL( URLString + dirGif + "/" + gif ) );
					MediaTracker mt = new MediaTracker(m_pBase);    
					mt.addImage(m_img, 0);    
					mt.waitForID(0, 5000);    
				} 
				catch ( Exception e ) 
				{
					PrintMsg( "Image error:" + e.toString() );
				} 
			}

			// The preferred size follows the loaded image; otherwise it stays 20 by 15.
			if ( m_img!= null ) 
			{
				d.setSize( m_img.getWidth(m_pBase) , m_img.getHeight(m_pBase) );				 
				PrintMsg(d.toString()) ;
			} 
			else PrintMsg( "MsgBar: Image Error" );
		} //constructor

		public void paint(Graphics g)
		{
			super.paint(g);
			// Drawn one pixel left of the component's origin.
			g.drawImage(m_img, -1, 0, m_pBase);	
		}

		public Dimension getPreferredSize()
		{
			return d;
		}

		/**
		 * For a 20 by 16 button, distToBoundary = 10 - 2 = 8 and distFromTop = 4, so the true
		 * branch gives the points (16,4), (16,12) and (8,8), and the false branch gives (8,12),
		 * (16,8) and (8,4).
		 */
		protected void drawTriangle( Graphics g, boolean bPointsRight )
		{
			int[] x = new int[3];
			int[] y = new int[3];

			int distToBoundary = getSize().width / 2 - getSize().height / 2/4;
			int distFromTop = getSize().height/2/2;

			if ( bPointsRight )
			{
				x[0] = distToBoundary + getSize().height/2;
				x[1] = distToBoundary + getSize().height/2;
				x[2] = distToBoundary;

				y[0] = distFromTop;
				y[1] = distFromTop + getSize().height/2;
				y[2] = getSize().height/2;
			}
			else
			{
				x[2] = distToBoundary;
				x[0] = distToBoundary;
				x[1] = distToBoundary + getSize().height/2;

				y[2] = distFromTop;
				y[0] = distFromTop + getSize().height / 2;
				y[1] = getSize().height / 2;
			}

			g.setColor( m_dkShadowColor );
			g.fillPolygon( x, y, 3 );
		}

	} //ScrollButton

	/**
	 * Under RTL, the text gets a leading U+200F right-to-left mark.
	 */
	public void updateStatus(String s)
	{
		if ( m_pBase.isRTL() )
			m_status.setText("\u200f" + s);
		else
			m_status.setText(s);
	}

	// mouse listener
	public void mouseClicked( MouseEvent e )
	{
	}

	/**
	 * Hand cursor while the pointer is over a scroll button.
	 */
	public void mouseEntered( MouseEvent e )
	{
		setCursor( new Cursor( Cursor.HAND_CURSOR ) );
	}

	public void mouseExited( MouseEvent e )
	{
		setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
	}

	/**
	 * Holding a button scrolls fast in that button's direction, the left button scrolling left;
	 * releasing keeps the direction and returns to normal speed.
	 */
	public void mousePressed( MouseEvent e )
	{
		setScroll( (e.getComponent() == m_leftButton), true );
	}

	public void mouseReleased( MouseEvent e )
	{
		setScroll( m_bLeftScroll, false );
	}
}//CSSMessageBar
