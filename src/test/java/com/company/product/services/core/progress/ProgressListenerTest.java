/*
 * Checks how ProgressListener maps progress from nested spans up to the root writer, converts
 * between normal and high precision, and spreads a stop to callbacks, children and listeners
 * linked as parents. Each test builds its own listener tree and records what the writers receive
 * in plain lists. Listeners built with a null writer are used where only the stop behaviour
 * matters.
 */
package com.company.product.services.core.progress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProgressListenerTest {
    @Test
    void reportThroughSpanReachesTheWriterMapped() {
        List<Integer> written = new ArrayList<>();
        ProgressListener root = ProgressListener.create(written::add);
        // The child covers 50 to 100 of the root, so the child's 50 lands halfway into that span:
        // 50 + 50 * 50 / 100 = 75.
        ProgressListener child = root.withSpan(50, 100);

        child.report(50);

        assertEquals(List.of(75), written);
        assertEquals(75, root.getCurrentProgress());
    }

    @Test
    void precisionIsConvertedBetweenParentAndChild() {
        List<Integer> low = new ArrayList<>();
        ProgressListener lowRoot = ProgressListener.create(0, 100, low::add);
        List<Integer> childWritten = new ArrayList<>();
        // A high-precision child on a 0 to 100 root: the child's own writer sees 5000 unscaled,
        // while the root receives it converted down to 50.
        ProgressListener highChild = lowRoot.withSpan(0, 10000, childWritten::add, true);
        highChild.report(5000);
        assertEquals(List.of(5000), childWritten);
        assertEquals(List.of(50), low);

        List<Integer> high = new ArrayList<>();
        ProgressListener highRoot = ProgressListener.createHighPrecision(0, 10000, high::add);
        // The reverse case: a normal-precision child under a high-precision root has 40 converted
        // up to 4000.
        ProgressListener lowChild = highRoot.withSpan(0, 100, false);
        assertFalse(lowChild.isHighPrecision());
        lowChild.report(40);
        assertEquals(List.of(4000), high);
    }

    @Test
    void partialProgressWriterGetsTheShareOfTheWholeTask() {
        List<Integer> written = new ArrayList<>();
        List<Integer> partial = new ArrayList<>();
        // With the span from 1000 to 5000, reporting 5000 puts the main writer at 3000, halfway
        // through the span, and the partial writer at 2000, the amount above the span's 1000
        // start.
        ProgressListener listener = ProgressListener.createHighPrecisionWithPartialProgress(1000, 5000, written::add, partial::add);

        listener.report(5000);

        assertEquals(List.of(3000), written);
        assertEquals(List.of(2000), partial);
    }

    @Test
    void bumpAddsToTheCurrentProgressAndPropagates() {
        List<Integer> written = new ArrayList<>();
        ProgressListener root = ProgressListener.create(written::add);
        ProgressListener child = root.withSpan(0, 50);

        // Each bump pushes a new value to the root writer, so two bumps give two writes, 10 and
        // then 20, through the half-width span; the child's own reading after both is 20.
        child.bump(20);
        child.bump(20);

        assertEquals(20, child.getCurrentProgress());
        assertEquals(List.of(10, 20), written);
    }

    @Test
    void stopRunsEveryCallbackWithTheReasons() {
        // A null writer is enough here because only the stop and callback behaviour is exercised.
        ProgressListener listener = ProgressListener.create(null);
        List<String[]> calls = new ArrayList<>();
        listener.addCallback(calls::add);
        // The same callback registered twice is called twice, so registrations are not
        // de-duplicated.
        listener.addCallback(calls::add);

        listener.stop("user", "timeout");

        assertEquals(2, calls.size());
        assertArrayEquals(new String[]{"user", "timeout"}, calls.get(0));
        // With several reasons, the first one passed to stop is the one reported.
        assertEquals("user", listener.getFirstStoppedReason());
        // Registering on an already stopped listener invokes the callback immediately, which is
        // why the count rises to three without another stop.
        listener.addCallback(calls::add);
        assertEquals(3, calls.size(), "a callback added after the stop runs at once");
    }

    @Test
    void childSeesItsParentsStop() {
        ProgressListener root = ProgressListener.create(null);
        ProgressListener child = root.withSpan(0, 50);
        List<String[]> childCalls = new ArrayList<>();
        child.addCallback(childCalls::add);
        assertNull(root.getFirstStoppedReason());
        assertDoesNotThrow(child::assertNotStopped);

        // Stopping only the root must reach the child's callback, its stopped flag, its reason,
        // and even a span created after the stop.
        root.stop("cancel");

        assertTrue(child.isStopped());
        assertEquals(1, childCalls.size());
        assertEquals("cancel", child.getFirstStoppedReason());
        assertEquals("cancel", root.withSpan(50, 100).getFirstStoppedReason());
        assertThrows(ExecutionStoppedException.class, child::assertNotStopped);
    }

    @Test
    void parentStopListenerStopsTheListener() {
        ProgressListener outside = ProgressListener.create(null);
        // setParentStopListener returns the listener itself, so it can be chained onto create.
        ProgressListener listener = ProgressListener.create(null).setParentStopListener(outside);
        assertFalse(listener.isStopped());

        outside.stop();

        assertTrue(listener.isStopped());
        assertThrows(ExecutionStoppedException.class, listener::assertNotStopped);
    }
}
