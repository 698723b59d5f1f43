package app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.geo.CoordTransform;
import geom.primitive.Line2D;
import geom.primitive.ScreenPoint;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a path of point pairs from clicks on the map.
 * A click on an odd index sets point A and a click on the next index sets point B.
 * A click on start + 2 or start + 3 then generates further pairs along A‑B.
 * Later clicks move the generated points and rebuild the rest of the path.
 */
public final class RouteAnimator extends BaseViewModel {

    /* ---------- LiveData for the fragment ---------- */
    private final MutableLiveData<List<CoordTransform.LatLng2>> pathPoints  = new MutableLiveData<>();
    private final MutableLiveData<CoordTransform.LatLng2> firstMarker = new MutableLiveData<>();
    private final MutableLiveData<CoordTransform.LatLng2> lastMarker = new MutableLiveData<>();
    private final MutableLiveData<List<CoordTransform.LatLng2>> guidePoints = new MutableLiveData<>();
    /* ---------- internal state machine ---------- */
    private int  state;        // 0‑idle 1‑A set 2‑A and B set (waiting for C) 3‑path built
    private int  startIndex;
    private int  currentIndex = -1;     // index of the last clicked point
    private int  lastIndex;             // index of the previous click; a lower one resets

    /* ---------- geometry helpers ------------------------------- */
    private final CoordTransform.PixelProjector converter = new CoordTransform.PixelProjector();
    private final List<ScreenPoint> points = new ArrayList<>();
    private double angleA = -1000, angleB = -1000;   // bearings at A/B, -1000 when unset
    private ScreenPoint pointA,pointB; // ends of the current pair

    /* ---------- utility ------------------------------- */
    /** Recomputes LatLng list from `points` and pushes to LiveData */
    private void publishPath() {
        List<CoordTransform.LatLng2> out = new ArrayList<>();
        converter.pixelsToLatLngs(points, out);
        // postValue lets this be called off the main thread, while the markers use setValue.
        pathPoints.postValue(out);
    }

    /**
     * Any value below 10 takes the bearing-line path.
     */
    private boolean isSmallAngle(double a) { return a < 10; }

    /** Builds point pairs on lines parallel to A‑B, each cut by the bearing lines
     *  through A and B, until a pair is at most half as long as the previous one
     *  or 200 pairs are made.
     */
    private List<ScreenPoint> arcPoints(float offset, double lineAround, double localAround) {
        ScreenPoint vec = ScreenPoint.subtract(pointB, pointA);
        // Orients the direction so it agrees with the bearing through B. This sets the side of A-B
        // on which the pairs are built.
        if (vec.dot(new ScreenPoint(Math.cos(localAround), Math.sin(localAround))) <= 0) vec.scale(-1);

        ScreenPoint vecOffset = vec.normalize().scale(offset);

        List<ScreenPoint> res = new ArrayList<>();
        ScreenPoint sp = pointA;
        double lastDistance = pointA.distanceTo(pointB);

        Line2D bearingAB = new Line2D(pointA, pointB);
        Line2D bearingA = new Line2D(lineAround, pointA);
        Line2D bearingB = new Line2D(localAround, pointB);

        int i = 1;
        do {
            // ii starts at 1, so the first generated pair is one offset away from A-B rather than
            // on it.
            int ii = i++;
            ScreenPoint off = new ScreenPoint(sp.x + vecOffset.x * ii, sp.y + ii * vecOffset.y);
            Line2D bearingLoc = bearingAB.parallelThrough(off);
            ScreenPoint p1 = bearingLoc.intersect(bearingA);
            ScreenPoint p2 = bearingLoc.intersect(bearingB);

            // Pairs alternate their end order so the path zigzags between the two bearing lines
            // instead of jumping back to the same side.
            if (ii % 2 == 0) {
                res.add(p1); res.add(p2);
            } else {
                res.add(p2); res.add(p1);
            }

            double lengthOfDoublePair = p1.distanceTo(p2);
            // The loop stops once the new pair is no longer than half the previous one. With a
            // previous length of 100 and a new length of 50, this gives 2*50-100 = 0, which
            // breaks.
            double errorTolerance = 2 * lengthOfDoublePair - lastDistance;
            lastDistance = lengthOfDoublePair;
            if (errorTolerance <= 0.0) break;
        } while (i <= 200);

        return res;
    }

    /** Moves the point at `index` onto the line of its pair and rebuilds
     *  the parallel pairs after that pair. */
    private void updatePointPair(ScreenPoint mP, float offset, int index) {
        // Rounds the index down to the pair start, so index 5 gives ial 4 and ibe 5. This keeps
        // the move on the line of its own pair.
        int ial = index / 2 * 2, ibe = ial + 1;

        ScreenPoint np = new Line2D(points.get(ial), points.get(ibe)).nearestPoint(mP);
        points.set(index, np);

        pointA = points.get(ial);
        pointB = points.get((ibe));

        // The first point after this pair tells offsetPoints which side to build on, so the
        // rebuilt pairs stay on the same side as before.
        List<ScreenPoint> cpPoints = ial + 2 < points.size() ? offsetPoints(points.get(ial+2), offset) : new ArrayList<>();
        List<ScreenPoint> tmp = new ArrayList<>();
        // Pairs up to and including the moved one are kept. Everything after them is regenerated
        // from the new pair.
        for(int i=0; i <= ibe; ++i) tmp.add(points.get(i));         // keep [0..ibe]
        points.clear(); points.addAll(tmp); points.addAll(cpPoints);
        // Moving the first point of a later pair also projects the click onto the previous pair's
        // line. This keeps the shared corner consistent.
        if (index%2==0 && index>1) {
            points.set(index-1, new Line2D(points.get(index-2), points.get(index-1)).nearestPoint(mP));
        }
        // Notify the map
        publishPath();
    }
    /** Moves the point at `index` onto the line of its pair and rebuilds the bearing‑cut pairs after it */
    private void updateArcPoint(ScreenPoint mP, float offset,int index) {
        int ial = index / 2 * 2, ibe = ial + 1;

        ScreenPoint tmp = new Line2D(points.get(ial), points.get(ibe)).nearestPoint(mP);
        points.set(index, tmp);

        pointA = points.get(ial);
        pointB = points.get(ibe);

        // The bearing order flips every second pair, matching the zigzag order in arcPoints. For
        // example, ial 0 keeps (A,B) and ial 2 swaps them.
        Pair<Double, Double> angles = ial % 4 == 0 || ial % 4 == 3 ? TuplesKt.to(angleA, angleB) : TuplesKt.to(angleB, angleA);
        List<ScreenPoint> arc = arcPoints(offset, angles.getFirst(), angles.getSecond());
        List<ScreenPoint> kept = new ArrayList<>();
        for(int i=0; i <= ibe; ++i) kept.add(points.get(i));         // keep [0..ibe]
        points.clear(); points.addAll(kept); points.addAll(arc);
        publishPath();
    }


    private List<ScreenPoint> offsetPoints(ScreenPoint pC, float offset) {

        ScreenPoint vec = ScreenPoint.subtract(pointB, pointA);
        // Picks the perpendicular of A-B that points toward pC, so the generated pairs lie on the
        // clicked side.
        vec = vec.dot(ScreenPoint.subtract(pC, pointB)) < 0
                ? new ScreenPoint(vec.y, -vec.x)
                : new ScreenPoint(-vec.y, vec.x);
        vec.normalize().scale(offset);

        List<ScreenPoint> res = new ArrayList<>();

        ScreenPoint sp = pointA;
        ScreenPoint ep = pointB;
        int ei = 1;
        do{
            int ii = ei++;
            ScreenPoint off = new ScreenPoint(ep.x + vec.x * ii, ep.y + vec.y * ii);
            res.add(off); res.add(new ScreenPoint(sp.x+vec.x*ii, sp.y + vec.y*ii));
            // offsetPoints emits 200 pairs, with no length check.
            ScreenPoint tp = sp; sp = ep; ep = tp; // alternate the two ends each step
        } while(ei <= 200);
        return res;
    }
    /** Rebuilds the path from A and B with parallel pairs on the side of `mp` */
    private void appendEndArc(ScreenPoint mp, float offset) {
        List<ScreenPoint> res = offsetPoints(mp, offset);
        points.clear();
        points.add(pointA); points.add(pointB);
        points.addAll(res);

        publishPath();
    }

public void addPoint(CoordTransform.LatLng2 pt, int eloc, float offset, double ang, double myAng) {
    // A click on a lower index than the previous one starts a new path.
    if (eloc < lastIndex) reset();
    lastIndex = eloc;

    // The angle used depends on the index modulo 4
    double ag = (eloc%4==0 || eloc%4==1) ? ang : myAng;

    currentIndex = eloc;
    switch (state) {
        case 0:  // waiting for A
            if (eloc%2 == 1) {
                firstMarker.setValue(pt); pointA = converter.toPixelFromLatLng(pt); startIndex = eloc; angleA = ag;
                if (isSmallAngle(angleA)) updateGuides();
                state = 1;
            }
            break;

        case 1:  // A chosen, waiting for B
            // B must be the index directly after A.
            if (eloc == startIndex + 1) {
                lastMarker.setValue(pt);pointB = converter.toPixelFromLatLng(pt); angleB = ag; state = 2;
            } else if (eloc%2 == 1){ // another odd index replaces A
                firstMarker.setValue(pt); pointA = converter.toPixelFromLatLng(pt); startIndex = eloc;
                if (isSmallAngle(ag)) { angleA = ag; updateGuides(); }
            } else if (eloc == startIndex){
                // Same isn't allowed
            }else {
                // Any other index drops back to idle, and A must be chosen again.
                state = 0;
            }
            break;

        case 2:  //  A and B chosen, waiting for C
            if (eloc==startIndex+2 || eloc==startIndex+3) {
                ScreenPoint pC = converter.toPixelFromLatLng(pt); state=3;
                // The bearing pair is assigned by the same mod 4 rule, so C's bearing always lands
                // in angleB.
                if (eloc%4==0 || eloc%4==1){
                    angleA = myAng; angleB = ag;
                } else {angleA = ang; angleB = ag;}

                // If either bearing is below 10, the path is cut by the bearing lines. Otherwise
                // it is a plain offset of A-B.
                if (isSmallAngle(angleA)||isSmallAngle(angleB)) {
                    rebuildArc(offset);
                    // The guide line is only needed while picking points, so it is cleared once
                    // the path is built.
                    guidePoints.postValue(null);
                } else appendEndArc(pC, offset);
                break;
            } else if(eloc%2==1) {
                firstMarker.setValue(pt); pointA = converter.toPixelFromLatLng(pt); startIndex = eloc; angleA = ag;
                if (isSmallAngle(angleA)) updateGuides();
                state = 1;
            } else if (eloc == startIndex+1){
                // Same isn't allowed
            }else {
                state = 0;
            }
            break;
        default:
            ScreenPoint mp = converter.toPixelFromLatLng(pt);
            // Click indices are relative to startIndex. Offset 0 is A and offset 1 is B in points.
            double dist = mp.distanceTo(points.get(eloc-startIndex));
            Pair<Double, Double> aex = startIndex % 4 == 0 || startIndex % 4 == 1 ? TuplesKt.to(ang, myAng) : TuplesKt.to(myAng, ang);
            // A click within 2 px of the current point with unchanged bearings is a repeat and is
            // ignored. This avoids a needless rebuild.
            if (dist<2 && Math.abs(angleA- aex.getFirst())<.01 && Math.abs(angleB- aex.getSecond())<.01) {
                return;
            }
            // Offsets 0 and 3 (mod 4) sit on A's bearing line and the others on B's, following the
            // zigzag order.
            if ((eloc -startIndex)% 4==0 || (eloc -startIndex)%4==3 ){
                angleA = ag;
            } else {
                angleB = ag;
            }
            if (isSmallAngle(angleA)||isSmallAngle(angleB))
                updateArcPoint(mp, offset,eloc -startIndex);
            else updatePointPair(mp, offset,eloc -startIndex);
    }
}

    /** Rebuilds the path from A and B with pairs cut by the bearing lines. */
    private void rebuildArc(float offset) {
        if (!hasValidAngles()) { state = 2; return; }
        List<ScreenPoint> res = arcPoints(offset, angleA, angleB);

        points.clear();
        points.add(pointA); points.add(pointB);
        points.addAll(res);

        publishPath();
    }

    /** Publishes a guide line from A along its bearing */
    private void updateGuides() {
        // The guide is drawn 1000 px from A along its bearing.
        ScreenPoint sp = new ScreenPoint(Math.cos(angleA), Math.sin(angleA)).scale(1000.0);
        sp = ScreenPoint.add(sp, pointA);
        guidePoints.postValue(CollectionsKt.<CoordTransform.LatLng2>listOf(converter.toLatLngFromPixel(pointA),converter.toLatLngFromPixel(sp)));
    }
    /* ----------------------------------------------------------------------
    When both bearings are set, their rays must lie on the same side
    of the A‑B direction; otherwise the bearings are rejected.
    ---------------------------------------------------------------------- */
    private boolean hasValidAngles() {

        // The check applies only when both bearings are below 10. Otherwise the angles are
        // accepted.
        if (!isSmallAngle(angleA) || !isSmallAngle(angleB)) return true;
        ScreenPoint rayA = new ScreenPoint(Math.cos(angleA), Math.sin(angleA));
        ScreenPoint rayB = new ScreenPoint(Math.cos(angleB), Math.sin(angleB));
        ScreenPoint abVector = ScreenPoint.subtract(pointB,pointA);

        // dot product check (both should be positive → same orientation)
        return rayA.dot(abVector) * rayB.dot(abVector) > 0;
    }

    /* ------------- getters used by the fragment ------------------------ */
    public MutableLiveData<CoordTransform.LatLng2> getFirstMarker() { return firstMarker; }
    public MutableLiveData<CoordTransform.LatLng2> getLastMarker () { return lastMarker; }
    public int getCurrentIndex()              { return currentIndex; }

    /** Clears everything once the path has been built (state 3) */
    public void finishPending() {
        // Only a built path is cleared, so a half-chosen A or B survives.
        if (state == 3) { state = 0; reset(); }
    }

    @Override
    public void onRelease() {}

    /* ------------- LiveData getters ------------------------------------ */
    public MutableLiveData<List<CoordTransform.LatLng2>> getPathPoints()  { return pathPoints;  }
    public MutableLiveData<List<CoordTransform.LatLng2>> getGuidePoints(){ return guidePoints;  }

    /** Rejects a bearing nearly parallel to A‑B once A and B are set */
    public boolean isBearingAllowed(double ang)
    {
        if (state <= 1) return true;
        ScreenPoint vec = ScreenPoint.subtract(pointB, pointA);
        // Converts the A-B screen angle to a bearing in degrees. Lines 290 and 291 fold both
        // values into 0 to 180, so -30 becomes 150.
        double ang2 = 90 - Math.toDegrees(vec.angle());
        if (ang2>180) ang2 -= 180; else if(ang2<0) ang2 += 180;
        if (ang < 0) ang += 180;
        ang = Math.abs(ang - ang2);
        // Rejects a bearing within 10 degrees of A-B in either direction, since a line nearly
        // parallel to A-B gives far-off intersections.
        return !(ang <= 10 || ang >= 170);
    }

    /* ------------- reset ----------------------------------------------- */
    public void reset() {
        firstMarker.setValue(null);
        lastMarker.setValue(null);
        pathPoints.setValue(null);
        points.clear();
        // Both angles go back to the unset marker -1000.
        state = 0; angleA = angleB = -1000;
    }
}
