/*
 * Fills an HYW selection on the client host's thread, then reads it from a second thread, which
 * must get an empty list and map while the first thread still sees the player and its target set.
 */
package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientHost;
import ydmsama.hundred_years_war.client.freecam.selection.SelectionHandler;

/** Job 16: HYW's selection read off the client thread gives empty results (SelectionHandlerThreadMixin). */
class SelectionGuardClientTest {
    @Test
    void selectionReadOffTheClientThreadIsEmpty(@TempDir Path dir) throws Exception {
        ClientHost host = ClientHost.start(dir);
        SelectionHandler selection = new SelectionHandler();
        selection.getSelectedEntities().add(host.player);
        selection.getCombinedTargetMap().put(host.player, new CopyOnWriteArraySet<>());
        List<Object> offThread = new ArrayList<>();
        Thread worker = new Thread(() -> {
            offThread.add(selection.getSelectedEntities());
            offThread.add(selection.getCombinedTargetMap());
        });
        worker.start();
        // join makes the worker's reads visible before the list is checked.
        worker.join();
        // Read off the thread, both results are empty although the selection holds an entry.
        assertEquals(List.of(List.of(), Map.of()), offThread);
        assertEquals(List.of(host.player), selection.getSelectedEntities());
        assertEquals(Map.of(host.player, new CopyOnWriteArraySet<>()), selection.getCombinedTargetMap());
    }
}
