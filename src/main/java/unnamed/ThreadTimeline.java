/*
 * Collects the sequence of state ids seen for one thread across successive TrackedQuery samples.
 * The start sample is fixed, extendTo appends each later sample's state and moves end to it, and
 * continuesWith decides whether a new sample belongs to this timeline. The collected states feed
 * the statistics: the most common state outside a filter, an estimated duration and an estimated
 * wait. The static frame is shared by all instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JFrame;

public final class ThreadTimeline {
   /**
    * Baseline sample whose threadId, info, time and eventDate continuesWith and the timing methods
    * compare against.
    */
   public TrackedQuery start;
   /**
    * StateId per sample in extendTo order, with duplicates kept; the main constructor puts the
    * start's state first.
    */
   private List items;
   private TrackedQuery end;

   public static JFrame frame;
  
   public ThreadTimeline( TrackedQuery start)
   {
      this.start=start;
      this.items=new ArrayList();
      // Passing start through extendTo records its state and sets end to start, so elapsed time
      // begins at 0.
      extendTo( start);
   }

   public final void extendTo( TrackedQuery item)
   {
      // Every item must have the start's thread id.
      if (item.threadId!=start.threadId) {
         throw new IllegalArgumentException("Thread id mismatch between start item and this item ");
      }
      // The thread check above throws before anything changes, so a rejected item leaves the
      // timeline untouched.
      addState(  item.stateRef);
      this.end=item;
   }

   private void addState( StateId v)
   {
      items.add( v);
   }

   private long getThreadId()
   {
      return start.threadId;
   }

   private Date getEndTime()
   {
      return end.eventDate;
   }

   private TrackedQuery getStart()
   {
      return start;
   }

   private List getItems()
   {
      return items;
   }

   private StateId mostCommonState()
   {
      Set emptySet = Collections.emptySet();
      return mostCommonStateOf( emptySet);
   }

   /**
    * Ties go to the state that first reached the top count, since only a strictly greater count
    * replaces it. For [A,B,B,A], B reaches 2 first and A's later 2 does not replace it. Returns
    * null when there are no items or all are filtered out.
    */
   public final StateId mostCommonStateOf( Set filter)
   {
      Map counts = new HashMap();
      int mostCommonValue=0, mostCommonCount = 0;
      
      Iterator iterator = items.iterator();
      while( iterator.hasNext())
      {
         StateId item = (StateId)iterator.next();
         if (!filter.contains( item)) {
         int count = (Integer)counts.getOrDefault( item, 0);
         count++;
         counts.put( item, count);
         
         if (count>mostCommonCount) {
            mostCommonCount=count;
            mostCommonValue=item.value;
         }       

         }
      }
      if (mostCommonCount==0)
      {
         return null;
      } else {
      return new StateId( mostCommonValue);

      }
   }

   private Date getStartTime()
   {
      return start.eventDate;
   }

   /**
    * Elapsed time plus one average interval, so the estimate covers the span after the last
    * sample. For example, 3000 ms over 4 items gives 3000+1000=4000.
    */
   public final long getEstimatedDuration()
   {
      if (getItemCount()==1)
      {
         return 0L;
      }
      long elapsed = getElapsed();
      
      return roundTo100( elapsed + getAverageInterval());        
   }

   private static long roundTo100(long n)
   {
      // 1250 becomes 12.5, which rounds to 13, giving 1300; 1249 gives 1200.
      return Math.round( n / 100.0d) * 100L;
   }

   private long getElapsed()
   {        
      Date endDate = end.eventDate;
      Date startDate = start.eventDate;
      return endDate.getTime() - startDate.getTime();
   }

   private long getAverageInterval()
   {
      if (items.size()<=1)
      {
         return 0L;
      } else {
         // Integer division: 1000 ms over 4 items gives 333.
         return getElapsed() / (items.size()-1);
      }
   }


   /**
    * Counts the samples whose state is in the filter and adds one extra interval. For example, 2
    * matches with a 1000 ms interval gives 3000; no matches gives 0.
    */
   public final long estimateWait( Set filter)
   {
      int matches=0;
      Iterator iterator = items.iterator();
      while(iterator.hasNext()) 
      {
         StateId value = (StateId)iterator.next();
         if( filter.contains( value))
         {                
            matches++;
         }
      } 
      if (matches==0)
      {
         return 0L;
      } else {
         return roundTo100( (matches+1) * getAverageInterval());
      }
   }

   public final int getItemCount()
   {
      return items.size();
   }

   /**
    * Continues only with the same thread id, equal info (null-safe), and not earlier than start.
    * The time delta must also match the observed seconds within 1. For example, time 10 to 15
    * over 5.4 s gives 5 vs 5, which continues.
    */
   public final boolean continuesWith( TrackedQuery next)
   {
      if (next==null)
      {
         return false;
      }
      
      if( start.threadId!=next.threadId) 
      {
         return false;
      }
      
      if( !Objects.equals( start.info, next.info))
      {
         return false;
      } 
      
      Date eventDate = next.eventDate;
      if(eventDate.before( start.eventDate))
      {
         return false;
      }
           
      int observedSec=(int)Math.round( (eventDate.getTime() - start.eventDate.getTime()) / 1000.0);
      int reportedSec = next.time - start.time;
      
      int delta = Math.abs(reportedSec - observedSec);
      
      // Observed 5 against reported 8 gives a delta of 3, so the sample is not a continuation.
      return (delta<=1);
   }   

   /**
    * Leaves start, items and end null, so these must be set before extendTo or the statistics are
    * used.
    */
   public ThreadTimeline()
   {
   }

   private static JFrame getFrame()
   {
      return frame;
   }

   private static void setFrame( JFrame frame)
   {
      ThreadTimeline.frame=frame;
   }

}
