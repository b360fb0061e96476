/**
 * Game entity stored in one of three static doubly linked layer lists. The category set at spawn
 * picks the dispatchEvent behaviour: 0 is the player on the track, 1 is a track-following bonus and 2 is
 * a timed overlay effect.
 */
final class Actor
{
    /**
     * First actor of each of the three layers, or null when the layer is empty. spawnActor and
     * unlink keep it consistent with layerTails and the prev and next links, and every layer walk
     * in this class starts here.
     */
    private static Actor[] layerHeads;
    /**
     * Last actor of each layer. spawnActor writes it when an actor is inserted at the end, and
     * unlink moves it back to the previous actor when the tail is removed.
     */
    private static Actor[] layerTails;
    /**
     * Per-layer flag bits. Bit 0 skips updateLayer and easeLayerPositions, and bit 2 skips
     * drawLayerActors.
     */
    private static int[] layerFlags;
    /**
     * Set to RenderUtil.currentTime each time queueAction actually queues an action.
     */
    private static long eventTime;
    /**
     * offsetX that stepTowardTarget steers the player toward. requestLaneChange sets it to
     * laneOffset of the target lane in params[4].
     */
    private static int targetOffset;
    /**
     * Set when the player crosses a fork column at exactly offsetX 0 and crashes. While it is set,
     * advanceDistance treats every column crossing as a fork, and a centred player then takes the
     * right branch. Spawning the player and restarting in training clear it.
     */
    private static boolean forkSwitchPending;
    /**
     * State queued when the jump's three phases have all finished. Entering the jump resets it to
     * 0 (running), and a jump press during hold or fall sets it to 1, so a new jump starts
     * straight from the landing.
     */
    private static int jumpEndState;
    /**
     * Jump phase flags. Entering a jump sets only phaseRising, and each phase clears its own flag
     * as it sets the next, so at most one of the three is true. All three false means the jump is
     * over.
     */
    private static boolean phaseRising;
    private static boolean phaseHold;
    private static boolean phaseFalling;
    /**
     * posY where a slide stops rising and starts holding. The static initialiser sets it from
     * RenderUtil.screenHeight.
     */
    private static int slideLimitY;
    /**
     * State queued when the slide ends. It is 0 by default and becomes 2 when duck is pressed
     * again during the slide, which chains a second slide.
     */
    private static int slideEndState;
    /**
     * Slide phase flags, used the same way as the jump phases: rise, then hold, then fall. All
     * false means the slide has ended.
     */
    private static boolean slideRising;
    private static boolean slideHolding;
    private static boolean slideFalling;
    /**
     * RenderUtil.currentTime when the slide hold began. A jump out of a slide sets it to 0.
     */
    private static long holdStart;
    /**
     * Set at the start of each jump. It is cleared when a type 15 object is cleared during the
     * jump while the ground probe overlaps it. When the jump exits with it cleared, comboCount
     * starts at 1.
     */
    private static boolean bonusActive;
    /**
     * 0 means no combo is running. Once it is 1, each collision pass in updatePhysics adds one,
     * and the fifth count credits missions and goals 4 and resets it to 0. Entering crash state 3
     * also resets it.
     */
    static int comboCount;
    /**
     * Diagnostic arrays that overlapsShape writes into. Ten entries each, matching indices 0 to 9
     * there. A holds the probe at the actor's real position, and B the lane and height probes.
     */
    private static int[] scratchBufferA;
    private static int[] scratchBufferB;
    /**
     * Set by each factory method to the actor it has just built.
     */
    private static Actor lastSpawned;

    /**
     * Milliseconds spent on the ground in crash states 3 and 4. At 2000 the run either offers a
     * continue or restarts.
     */
    private int crashTime;
    /**
     * State left at the last transition. It stays -1 until the first transition, which suppresses
     * the exit event for that first change.
     */
    private int prevState;
    public int state;
    /**
     * Action queued for the next updateLayer pass, or -1 when none is queued.
     */
    private int pendingAction;
    /**
     * While true, queueAction returns the queued action and changes nothing. updateLayer sets it
     * back to false when it applies a transition.
     */
    private boolean actionDone;
    /**
     * Set by queueAction and consumed by updateLayer, which then swaps state and pendingAction.
     */
    private boolean hasPending;
    /**
     * Starts true so the first updateLayer pass sends enter event 0 for the initial state 0
     * without an exit event.
     */
    private boolean enterPending;
    boolean visible;
    /**
     * Running total of the value column (commands[..][2]) of coin-type pickups collected by the
     * player.
     */
    private int collectedValue;
    /**
     * Copy of category taken at spawn. Kind 0 turns on the player-only work: bend totals and forks
     * in advanceDistance, scroll-based height in projectToScreen, pickups in collectObject and
     * near-miss counting.
     */
    private int kind;
    boolean isSelected;
    boolean paused;
    /**
     * Forward speed. Each frame the actor travels runSpeed * ms / 1000 subColumn units, and
     * setRunSpeed keeps it at or above 0.
     */
    int runSpeed;
    /**
     * Milliseconds since the last regeneration tick. Reduced by 500 at each tick, so the remainder
     * carries over to the next one.
     */
    private int regenTimer;
    /**
     * Set by restart. It makes regeneration use tuning[2] instead of tuning[1] until runSpeed
     * passes peakRunSpeed again.
     */
    private boolean recovering;
    /**
     * Distance moved this frame, in subColumn units. It also feeds the distance counters in
     * GameConfig.
     */
    private int stepAmount;
    /**
     * Highest runSpeed reached at a regeneration tick. Passing it ends recovering.
     */
    private int peakRunSpeed;
    /**
     * Eased copy of GameConfig.cameraX. updatePhysics moves it a little each frame and drags
     * cameraX when the two drift further apart than cameraLag.
     */
    private int targetX;
    /**
     * Cleared at the start of every updatePhysics call.
     */
    private int dirty;
    /**
     * Track column index, from 0 to columnCount - 1. Each column is 512 subColumn units long, and
     * advanceDistance wraps it around the ring.
     */
    int column;
    /**
     * Column held at the start of the latest travel step.
     */
    private int lastColumn;
    /**
     * Lateral position across the road. 0 is the centre, and updatePhysics clamps it to plus or
     * minus (halfRoadWidth + roadMargin).
     */
    int offsetX;
    /**
     * Position inside the current column. advanceDistance brings it back into 0 to 511, carrying
     * into column.
     */
    int subColumn;
    /**
     * Height above the ground. 0 means grounded (isGrounded). While airborne it rises and falls
     * with velocity, and projectToScreen uses it to lift the sprite above its ground point.
     */
    private int verticalOffset;
    /**
     * Number of full laps around the column ring, counting up forward and down backward.
     * trackDistanceTo uses it.
     */
    private int wrapCount;
    int screenX;
    int screenY;
    /**
     * Screen y of the ground point under the actor. The shared shadow animator is drawn there
     * while the sprite is drawn at screenY.
     */
    private int groundScreenY;
    /**
     * Scale in percent computed by projectToScreen, capped at RenderUtil.scaleBase + scaleRange /
     * 2 before conversion.
     */
    private int scaleFactor;
    /**
     * Vertical speed with 8 fractional bits. A positive value raises verticalOffset, and gravity
     * lowers it each airborne frame.
     */
    private int velocity;
    private boolean airborne;
    int frameIndex;
    /**
     * True when a blocking obstacle in the scanned columns overlaps the lane left of the current
     * one. In state 0 it holds back a left move command.
     */
    private boolean leftLaneBlocked;
    /**
     * Result of the probe taken with verticalOffset lowered by 100. A slide keeps holding while it
     * is set.
     */
    private boolean collideB;
    /**
     * Right-hand counterpart of leftLaneBlocked. In state 0 it holds back a right move command.
     */
    private boolean rightLaneBlocked;
    /**
     * Result of the probe taken at ground level (verticalOffset 0). Near-miss counting uses it
     * while jumping.
     */
    private boolean collideD;
    /**
     * Milliseconds during which gravity is paused at the top of a jump. Only full updates count it
     * down.
     */
    private int hangTime;
    /**
     * Lets the hold phase start hang time once per jump. It is set when a jump or fast fall starts
     * and cleared when hang time begins.
     */
    private boolean hangPending;
    /**
     * Index into GameConfig.renderers of the ring the actor is on. A fork switches it to the left
     * or right branch ring.
     */
    public int ringIndex;
    /**
     * Neighbours in the layer list. Both are null while the actor is unlinked.
     */
    private Actor nextInLayer;
    private Actor prevInLayer;
    /**
     * Layer the actor is linked into, or -1 when it is not in any list.
     */
    private int layerIndex;
    /**
     * Chooses the dispatchEvent branch: 0 player, 1 bonus, 2 timed overlay.
     */
    private int category;
    /**
     * offsetX units moved per millisecond during a lane change. A slide also uses it as its
     * starting per-frame step.
     */
    private int laneChangeSpeed;
    /**
     * Lateral position at spawn for bonus actors. For overlays it is the base of overlayX and
     * overlayY. The jump and slide states move posY.
     */
    private int posX;
    private int posY;
    /**
     * Layer sort value. spawnActor compares a new actor's key with this field when inserting.
     * createBonusActor also uses it as the starting subColumn.
     */
    private int depth;
    /**
     * Added to the overlay position every frame, twice when params[8] is non-zero.
     */
    private int velX;
    private int velY;
    /**
     * Milliseconds an overlay has existed. When it exceeds params[4], the overlay unlinks itself.
     */
    private int elapsedTicks;
    /**
     * Draw position of an overlay, rebuilt every frame from posX/posY plus velocity. When
     * params[2] is set, it is added to the player's screen position.
     */
    private int overlayX;
    private int overlayY;
    /**
     * Key used when inserting into a layer. spawnActor copies depth into it.
     */
    private int sortKey;
    /**
     * Category-specific data. Player: [0] sprite id, [1] current animation, [3] current lane, [4]
     * target lane, [5] per-frame step of jumps and slides. Overlay: [0] sprite, [1] animation or
     * frame, [2] attached to player, [3] uses an Animator, [4] lifetime ms, [7] end when the
     * animation finishes, [8] double velocity, [9] start delay ms.
     */
    int[] params;
    /**
     * Animation player for this actor. render and the bonus draw read its sheet, animation and
     * frame to draw scaled copies.
     */
    Animator sprite;

    /**
     * Starts in state 0 with nothing queued and an enter event due, so the first updateLayer pass
     * enters state 0. The actor stays unlinked until spawnActor links it.
     */
    Actor() {
        this.crashTime = 0;
        this.prevState = -1;
        this.state = 0;
        this.pendingAction = -1;
        this.actionDone = false;
        this.hasPending = false;
        this.enterPending = true;
        this.layerIndex = -1;
    }

    /**
     * Runs one update pass over the given layer. Queued actions switch first: exit event 1 for the
     * old state, then enter event 0 for the new one, then the per-frame event 4.
     */
    static void updateLayer(final int layer) {
        // A set bit 0 skips the whole layer, including queued transitions, until clearLayerFlags
        // resets it.
        if ((Actor.layerFlags[layer] & 0x1) == 0x0) {
            Actor next;
            for (Actor actor = Actor.layerHeads[layer]; actor != null; actor = next) {
                // The next link is read before dispatchEvent because dispatchEvent may unlink this actor, and
                // unlink nulls nextInLayer.
                next = actor.nextInLayer;
                // A queued action swaps states here before any per-frame work, so a state queued
                // during the last frame's event 4 takes effect at the start of this pass.
                if (actor.hasPending) {
                    // An actor that has never had a state (prevState -1) gets no exit event on its
                    // first transition.
                    if (actor.prevState != -1) {
                        actor.dispatchEvent(1);
                    }
                    actor.hasPending = false;
                    actor.enterPending = true;
                    // prevState is copied before state is overwritten. Otherwise the -1 test above
                    // would see the new state on the next transition.
                    actor.prevState = actor.state;
                    actor.state = actor.pendingAction;
                    actor.pendingAction = -1;
                    actor.actionDone = false;
                }
                if (actor.enterPending) {
                    actor.enterPending = false;
                    actor.dispatchEvent(0);
                }
                // Runs after the enter event, so a state entered in this pass gets its first
                // per-frame update in the same pass.
                actor.dispatchEvent(4);
            }
        }
    }

    /**
     * Eases every actor in layer 2 toward (toX, toY) at speed units per second. Y moves at a fixed
     * rate, and X is scaled by how far it lies from the target compared with Y, so both arrive
     * together.
     */
    static void easeLayerPositions(final int layer, final int toX, final int toY, final int speed) {
        if ((Actor.layerFlags[2] & 0x1) == 0x0) {
            for (Actor actor = Actor.layerHeads[2]; actor != null; actor = actor.nextInLayer) {
                int gapY;
                // gapY is the signed distance before the step, and it is made positive below so it
                // can divide the X step. A Y step that crosses toY is caught by the sign test that
                // follows.
                if (actor.posY < toY) {
                    gapY = toY - actor.posY;
                    // frameDelta is in milliseconds. For example, speed = 2000 and frameDelta = 50
                    // give a step of 100.
                    actor.posY += speed * RenderUtil.frameDelta / 1000;
                }
                else if (actor.posY > toY) {
                    gapY = toY - actor.posY;
                    actor.posY -= speed * RenderUtil.frameDelta / 1000;
                }
                else {
                    gapY = 0;
                }
                // A step that overshoots the target snaps back to it. gapY keeps the sign of the
                // gap taken before the step.
                if (gapY < 0 && actor.posY < toY) {
                    actor.posY = toY;
                }
                else if (gapY > 0 && actor.posY > toY) {
                    actor.posY = toY;
                }
                if (gapY < 0) {
                    gapY = -gapY;
                }
                // The X step is the Y step scaled by remaining / gapY. For example, a Y step of 10
                // with gapY 100 and 50 left in X gives an X step of 5, so both axes cover half
                // their gap.
                if (actor.posX < toX) {
                    final int remaining = toX - actor.posX;
                    // When gapY is 0 here, this division throws ArithmeticException. It
                    // happens when posY already equals toY but posX does not.
                    actor.posX += speed * RenderUtil.frameDelta * remaining / (gapY * 1000);
                    if (actor.posX > toX) {
                        actor.posX = toX;
                    }
                }
                else if (actor.posX > toX) {
                    final int remaining = actor.posX - toX;
                    actor.posX -= speed * RenderUtil.frameDelta * remaining / (gapY * 1000);
                    if (actor.posX < toX) {
                        actor.posX = toX;
                    }
                }
            }
        }
    }

    /**
     * Sends draw event 6 to each actor of the given layer in list order, which is the order of the
     * depth sort.
     */
    static void drawLayerActors(final int layer) {
        // A set bit 2 hides the layer while it still updates.
        if ((Actor.layerFlags[layer] & 0x4) == 0x0) {
            for (Actor actor = Actor.layerHeads[layer]; actor != null; actor = actor.nextInLayer) {
                actor.dispatchEvent(6);
            }
        }
    }

    /**
     * Each unlink rewrites layerHeads[layer] to the next actor, so this loop empties the layer.
     */
    static void clearAllLayers() {
        // Fixed at the three layers created by the static initialiser.
        for (int layer = 0; layer < 3; ++layer) {
            while (Actor.layerHeads[layer] != null) {
                Actor.layerHeads[layer].unlink();
            }
        }
    }

    /**
     * Clears the skip flags of layers first to last, so those layers update and draw again.
     */
    static void clearLayerFlags(final int first, final int last) {
        // Both bounds are included. createPlayerActor and createBonusActor pass 0 and 2 to reopen
        // every layer.
        for (int layer = first; layer <= last; ++layer) {
            Actor.layerFlags[layer] = 0;
        }
    }

    /**
     * Always returns the head of layer 0 whatever layer is passed, and null when that layer is
     * empty.
     */
    static Actor firstInLayer(final int layer) {
        if (0 >= Actor.layerHeads.length) {
            return null;
        }
        return Actor.layerHeads[0];
    }

    /**
     * Walks one step along the actor's own layer list. Returns null at the end of the list or for
     * a null actor, so it pairs with firstInLayer in a while loop.
     */
    static Actor nextActor(final Actor actor) {
        if (actor == null) {
            return null;
        }
        return actor.nextInLayer;
    }

    /**
     * Removes the actor in constant time through its two links, moving the layer's head or tail
     * when the actor sits at an end. An actor that is already unlinked (layerIndex -1) returns at
     * once, so a second call does nothing.
     */
    final void unlink() {
        if (this.layerIndex == -1) {
            return;
        }
        if (this.prevInLayer != null) {
            this.prevInLayer.nextInLayer = this.nextInLayer;
        }
        else {
            Actor.layerHeads[this.layerIndex] = this.nextInLayer;
        }
        if (this.nextInLayer != null) {
            this.nextInLayer.prevInLayer = this.prevInLayer;
        }
        else {
            Actor.layerTails[this.layerIndex] = this.prevInLayer;
        }
        // Clearing the links marks the actor as free. A walk that already holds this actor as
        // current stops after it.
        this.layerIndex = -1;
        this.nextInLayer = null;
        this.prevInLayer = null;
    }

    /**
     * Builds a category 2 overlay in layer 1 that draws animation of sprite sheet spriteId at an
     * offset from the player's screen position (params[2] = 1). dispatchEvent unlinks it once
     * duration ms have passed (params[4]).
     */
    public static Actor createTimedActor(final int x, final int y, final int depth, final int spriteId, final int animation, final int layer, final int delay, final int duration, final boolean attached) {
        final Actor actor = spawnActor(2, 1);
        Actor.lastSpawned = actor;
        actor.posX = 0;
        actor.posY = 0;
        // Changed after insertion, so it does not move this actor. It only affects where later
        // spawns into layer 1 are placed relative to it.
        actor.depth = -10;
        actor.elapsedTicks = 1;
        actor.params = new int[12];
        actor.params[2] = 1;
        actor.params[1] = animation;
        actor.params[0] = spriteId;
        // params[3] > 0 selects the Animator path in dispatchEvent, so the test below creates the
        // sprite here.
        actor.params[3] = 1;
        actor.params[4] = duration;
        actor.params[5] = 0;
        actor.params[6] = -1;
        actor.params[7] = 0;
        // A non-zero params[8] adds velX and velY a second time each frame. Both are 0 here, so
        // the overlay stays at its offset.
        actor.params[8] = 1;
        actor.params[9] = 0;
        // No start delay, so the overlay updates and draws from its first frame.
        actor.params[10] = 0;
        actor.params[11] = 0;
        if (actor.params[3] > 0) {
            actor.sprite = new Animator(GameConfig.sprites[spriteId], actor.posX, actor.posY);
            actor.sprite.setAnimation(animation, -1);
            actor.sprite.drawPalette = 0;
        }
        actor.velX = 0;
        actor.velY = 0;
        // Same computation that event 4 repeats every frame: position plus velocity.
        actor.overlayX = actor.posX;
        actor.overlayY = actor.posY;
        actor.overlayX += actor.velX;
        actor.overlayY += actor.velY;
        return actor;
    }

    /**
     * Builds the player as a category 0 actor in layer 0, in the middle lane with no speed, and
     * resets every lane, jump and travel field a new run needs. The returned actor is expected to
     * become GameConfig.player, because the state code works through that reference.
     */
    public static Actor createPlayerActor(final int x, final int y, final int depth, final int spriteId, final int animation, final int layer, final int delay, final boolean attached) {
        final Actor actor = spawnActor(0, 0);
        Actor.lastSpawned = actor;
        actor.posX = 0;
        actor.posY = 0;
        actor.depth = 0;
        // Per-millisecond lane change speed used by stepTowardTarget.
        actor.laneChangeSpeed = GameConfig.tuning[20][0];
        actor.params = new int[6];
        actor.params[1] = 0;
        actor.params[0] = spriteId;
        // Current and target lane both 1, so requestLaneChange accepts the first move and
        // stepTowardTarget has nothing to do.
        actor.params[2] = 1;
        actor.params[3] = 1;
        actor.params[4] = 1;
        // Starting per-tick step for the jump phases. They reset it to 10 at each phase change.
        actor.params[5] = 10;
        actor.sprite = new Animator(GameConfig.sprites[spriteId], actor.posX, actor.posY);
        actor.sprite.setAnimation(0, -1);
        // The sprite is drawn with the palette of the current game mode.
        actor.sprite.drawPalette = GameConfig.gameMode;
        actor.velX = 0;
        actor.velY = 0;
        actor.overlayX = actor.posX;
        actor.overlayY = actor.posY;
        actor.overlayX += actor.velX;
        actor.overlayY += actor.velY;
        // Cleared so a fork left pending by an earlier run does not steer this one.
        Actor.forkSwitchPending = false;
        final int halfLanes = GameConfig.laneCount >> 1;
        // The lane term cancels to 0, so this evaluates to (0 + 128) >> 8 = 0, the road centre.
        // That matches laneOffset(1) for three lanes.
        final int startOffset = ((-halfLanes + halfLanes) << 8 >> 1) * GameConfig.halfRoadWidth + 128 >> 8;
        // resetState moves the new actor from column 0 into column 1 through advanceDistance. As
        // kind 0 it also adds column 0's bend to the camera totals and counts one column passed,
        // before the lines below pin the start at column 1, subColumn 256.
        actor.resetState();
        actor.frameIndex = 0;
        actor.targetX = 0;
        actor.offsetX = startOffset;
        actor.wrapCount = 0;
        actor.column = 1;
        actor.subColumn = 256;
        // A zero distance only runs the column-type check, so a type 4 start column raises track
        // event 25.
        actor.advanceDistance(0);
        actor.targetX = 0;
        actor.lastColumn = actor.column;
        actor.verticalOffset = 0;
        actor.velocity = 0;
        actor.setRunSpeed(0);
        actor.stepAmount = 0;
        actor.paused = false;
        actor.isSelected = true;
        // Clears the skip bits of all three layers so they update and draw again for the new run.
        Actor.clearLayerFlags(0, 2);
        actor.airborne = false;
        actor.ringIndex = 0;
        actor.setRunSpeed(0);
        actor.regenTimer = 0;
        actor.recovering = false;
        actor.collectedValue = 0;
        // Drops any command read before the player existed so it is not acted on in the first
        // frame.
        GameConfig.clearMoveCommand();
        return actor;
    }

    /**
     * Sets a new target lane from the player's current lane. left false moves toward lane 2, left
     * true toward lane 0. It acts only when no lane change is under way (params[3] equals
     * params[4]).
     */
    private static void requestLaneChange(final boolean left) {
        if (GameConfig.player.params[3] == GameConfig.player.params[4]) {
            switch (GameConfig.player.params[3]) {
                // From lane 0 only a right move is accepted, from lane 2 only a left move, and
                // lane 1 takes both. Each accepted move credits missions and goals 11. It plays
                // the side-step animation only in running state 0, with a separate pair of
                // animations in bonus mode, and queues sound 42.
                case 0: {
                    if (!left) {
                        GameConfig.incrementMissions(11);
                        GameConfig.incrementGoals(11);
                        GameConfig.player.params[4] = 1;
                        if (GameConfig.player.state == 0) {
                            if (GameConfig.bonusMode) {
                                GameConfig.player.sprite.setAnimation(2, 1);
                            }
                            else {
                                GameConfig.player.sprite.setAnimation(16, 1);
                            }
                        }
                        GameConfig.queueSound(42, false);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (left) {
                        GameConfig.incrementMissions(11);
                        GameConfig.incrementGoals(11);
                        GameConfig.player.params[4] = 0;
                        if (GameConfig.player.state == 0) {
                            if (GameConfig.bonusMode) {
                                GameConfig.player.sprite.setAnimation(1, 1);
                            }
                            else {
                                GameConfig.player.sprite.setAnimation(15, 1);
                            }
                        }
                    }
                    else {
                        GameConfig.incrementMissions(11);
                        GameConfig.incrementGoals(11);
                        GameConfig.player.params[4] = 2;
                        if (GameConfig.player.state == 0) {
                            if (GameConfig.bonusMode) {
                                GameConfig.player.sprite.setAnimation(2, 1);
                            }
                            else {
                                GameConfig.player.sprite.setAnimation(16, 1);
                            }
                        }
                    }
                    GameConfig.queueSound(42, false);
                    break;
                }
                case 2: {
                    if (left) {
                        GameConfig.incrementMissions(11);
                        GameConfig.incrementGoals(11);
                        GameConfig.player.params[4] = 1;
                        if (GameConfig.player.state == 0) {
                            if (GameConfig.bonusMode) {
                                GameConfig.player.sprite.setAnimation(1, 1);
                            }
                            else {
                                GameConfig.player.sprite.setAnimation(15, 1);
                            }
                        }
                        GameConfig.queueSound(42, false);
                        break;
                    }
                    break;
                }
            }
            // Counts only moves that actually changed the target.
            if (GameConfig.player.params[4] != GameConfig.player.params[3]) {
                GameConfig.totalLaneChanges++;
            }
            // Recomputed even when the move was refused. laneOffset of the unchanged lane leaves
            // the target where it was.
            Actor.targetOffset = laneOffset(GameConfig.player.params[4]);
        }
    }

    /**
     * Moves offsetX toward targetOffset by laneChangeSpeed * elapsed. On arrival it snaps exactly and
     * marks the target lane as current.
     */
    private static void stepTowardTarget(final int elapsed) {
        // Nothing moves while current and target lane match. For example, with speed 1 and 50 ms
        // per frame, going from 0 to a target of 200 takes 50, 100, 150, and then snaps to 200 on
        // the fourth frame because 200 is not below 200.
        if (GameConfig.player.params[3] != GameConfig.player.params[4]) {
            // The direction comes from the lane numbers, not from offsetX. An offset shifted by a
            // fork clamp still moves toward the lane's centre.
            final boolean leftward = GameConfig.player.params[4] < GameConfig.player.params[3];
            final int maxSpeed = GameConfig.player.laneChangeSpeed;
            int step;
            if (leftward) {
                step = -maxSpeed * elapsed;
            }
            else {
                step = maxSpeed * elapsed;
            }
            if (leftward) {
                if (GameConfig.player.offsetX + step > Actor.targetOffset) {
                    GameConfig.player.offsetX += step;
                }
                else {
                    GameConfig.player.offsetX = Actor.targetOffset;
                    GameConfig.player.params[3] = GameConfig.player.params[4];
                }
            }
            else if (GameConfig.player.offsetX + step < Actor.targetOffset) {
                GameConfig.player.offsetX += step;
            }
            else {
                GameConfig.player.offsetX = Actor.targetOffset;
                GameConfig.player.params[3] = GameConfig.player.params[4];
            }
        }
    }

    /**
     * Centre offset of the given lane when the road is split into three equal widths. With
     * halfRoadWidth 300, the width is 200 and lane 0 sits at -300 + 100 = -200, lane 1 at 0 and
     * lane 2 at 200.
     */
    private static int laneOffset(final int lane) {
        final int laneWidth = (GameConfig.halfRoadWidth << 1) / GameConfig.laneCount;
        return -GameConfig.halfRoadWidth + lane * laneWidth + laneWidth / 2;
    }

    /**
     * Maps a value to a lane by its negation. With laneWidth 200, y = -100 gives lane 2, y = -300
     * gives lane 1 and y = -500 gives lane 0. Any y above -200, including positive ones, gives
     * lane 2.
     */
    public static int laneForY(final int y) {
        final int laneWidth = (GameConfig.halfRoadWidth << 1) / GameConfig.laneCount;
        final int negY = -y;
        if (negY < laneWidth) {
            return 2;
        }
        if (negY < laneWidth << 1) {
            return 1;
        }
        return 0;
    }

    /**
     * State code calls this wrapper for the normal frame: full gravity and collisions, plus
     * travel.
     */
    private void update(final int elapsed) {
        this.updatePhysics(elapsed, true, true);
    }

    /**
     * Advances one frame of elapsed milliseconds. fullUpdate enables full gravity, hang time and
     * collision tests. travel enables the speed (runSpeed) changes and forward travel.
     */
    private void updatePhysics(final int elapsed, final boolean fullUpdate, final boolean travel) {
        // Reset at the start of every physics step.
        this.dirty = 0;
        if (travel) {
            int step = elapsed;
            this.lastColumn = this.column;
            // Above the tuning[3] cap, and while no speed-up is running, speed drops by tuning[65]
            // / tuning[66] per millisecond of the frame.
            if (this.runSpeed > GameConfig.tuning[3][0] && GameConfig.speedUpTime == 0) {
                this.runSpeed -= GameConfig.tuning[65][0] * step / GameConfig.tuning[66][0];
            }
            this.regenTimer += step;
            // Every 500 ms runSpeed regenerates toward the cap. recovering selects the settings[2]
            // rate in place of settings[1], and is cleared once a new peak is set.
            if (this.regenTimer >= 500) {
                this.regenTimer -= 500;
                // No regeneration in training mode. The cap still clamps the result.
                if (this.runSpeed < GameConfig.tuning[3][0] && !GameConfig.tutorialMode) {
                    if (this.recovering) {
                        // Half the tuning value every 500 ms adds the full value each second. For
                        // example, a tuning[1] of 200 raises runSpeed by 100 per tick.
                        this.runSpeed += GameConfig.tuning[2][0] / 2;
                    }
                    else {
                        this.runSpeed += GameConfig.tuning[1][0] / 2;
                    }
                    if (this.runSpeed > GameConfig.tuning[3][0]) {
                        this.runSpeed = GameConfig.tuning[3][0];
                    }
                }
                // Checked at every 500 ms tick, even at the cap, so leaving the recovery rate
                // needs a new peak.
                if (this.runSpeed > this.peakRunSpeed) {
                    this.peakRunSpeed = this.runSpeed;
                    this.recovering = false;
                }
            }
            // speedUpPending is consumed here, so the tuning[63] increase is applied once, on the
            // first frame of the timer.
            if (GameConfig.speedUpTime > 0) {
                // Speed-up and slow-down apply their delta once on pickup and undo it when the
                // timer runs out. The two must stay paired, or runSpeed drifts permanently.
                if (GameConfig.speedUpPending) {
                    this.runSpeed += GameConfig.tuning[63][0];
                    GameConfig.speedUpPending = false;
                }
                // The subtraction runs only while the timer is positive. The frame that takes it
                // to zero or below removes the increase again.
                if (GameConfig.speedUpTime > 0 && (GameConfig.speedUpTime -= step) <= 0) {
                    GameConfig.speedUpTime = 0;
                    this.runSpeed -= GameConfig.tuning[63][0];
                }
            }
            if (GameConfig.slowDownTime > 0) {
                if (GameConfig.slowDownPending) {
                    this.runSpeed -= GameConfig.tuning[65][0];
                    GameConfig.slowDownPending = false;
                }
                if (GameConfig.slowDownTime > 0 && (GameConfig.slowDownTime -= step) <= 0) {
                    GameConfig.slowDownTime = 0;
                    this.runSpeed += GameConfig.tuning[65][0];
                }
            }
            // A zero or negative frame still moves at least one millisecond's worth of distance.
            if (step <= 0) {
                step = 1;
            }
            // Sends the adjusted speed through setRunSpeed, which raises a negative result to 0.
            this.setRunSpeed(this.runSpeed);
            if (GameConfig.fixedSpeed) {
                // Travel equals speed times seconds. For example, runSpeed 4000 over 50 ms gives
                // stepAmount 200 subColumn units.
                this.stepAmount = step * GameConfig.fixedSpeedValue / 1000;
            }
            else {
                this.stepAmount = step * this.runSpeed / 1000;
            }
            // Position along the track moves only while GameConfig.musicOn is false. The distance
            // counters below grow either way.
            if (!GameConfig.musicOn) {
                this.advanceDistance(this.stepAmount);
            }
            // Bonus actors (category 1) advance by this same step each frame, so they keep their
            // distance from the player.
            GameConfig.lastStep = this.stepAmount;
            GameConfig.totalDistance += this.stepAmount;
            GameConfig.roundDistance += this.stepAmount;
            if (!GameConfig.tutorialMode) {
                GameConfig.travelDistance += this.stepAmount;
            }
            else {
                GameConfig.trainingDistance += this.stepAmount;
            }
        }
        // Full updates let hang time pause gravity. Crash physics (fullUpdate false) applies half
        // gravity and ignores hang time.
        if (this.airborne) {
            if (fullUpdate) {
                if (this.hangTime > 0) {
                    this.hangTime -= elapsed;
                }
                else {
                    this.velocity -= elapsed * GameConfig.tuning[32][0];
                }
            }
            else {
                this.velocity -= elapsed * GameConfig.tuning[32][0] / 2;
            }
            // velocity is rounded from 8 fractional bits and then scaled by time. For example,
            // velocity 2560 over 50 ms gives (2560 + 128) >> 8 = 10, so the actor rises 10 * 50 /
            // 10 = 50.
            this.verticalOffset += (this.velocity + 128 >> 8) * elapsed / 10;
            // Dropping below the ground ends the airborne phase and zeroes both values, so
            // isGrounded becomes true.
            if (this.verticalOffset < 0) {
                this.airborne = false;
                this.velocity = 0;
                this.verticalOffset = 0;
            }
        }
        if (this.offsetX >= GameConfig.halfRoadWidth + GameConfig.roadMargin) {
            this.offsetX = GameConfig.halfRoadWidth + GameConfig.roadMargin;
        }
        else if (this.offsetX <= -(GameConfig.halfRoadWidth + GameConfig.roadMargin)) {
            this.offsetX = -(GameConfig.halfRoadWidth + GameConfig.roadMargin);
        }
        // The gap is taken before easing. targetX moves toward cameraX at elapsed * 5 / 180 units,
        // so frames shorter than 36 ms move it by 0.
        final int cameraGap = this.targetX - GameConfig.cameraX;
        if (cameraGap > 0) {
            this.targetX -= elapsed * 5 / 180;
            if (this.targetX < GameConfig.cameraX) {
                this.targetX = GameConfig.cameraX;
            }
        }
        else if (cameraGap < 0) {
            this.targetX += elapsed * 5 / 180;
            if (this.targetX > GameConfig.cameraX) {
                this.targetX = GameConfig.cameraX;
            }
        }
        // Keeps the camera within cameraLag of targetX by pulling cameraX along when the gap is
        // too wide.
        if (cameraGap > GameConfig.cameraLag) {
            GameConfig.cameraX = this.targetX - GameConfig.cameraLag;
        }
        else if (cameraGap < -GameConfig.cameraLag) {
            GameConfig.cameraX = this.targetX + GameConfig.cameraLag;
        }
        // Collision and lane-block tests run only on full updates for a selected actor. Otherwise
        // the four block flags keep last frame's values.
        if (fullUpdate && this.isSelected) {
            this.leftLaneBlocked = false;
            this.collideB = false;
            this.rightLaneBlocked = false;
            this.collideD = false;
            // Within 50 units of the column's end the next column is scanned as well. For example,
            // subColumn 470 gives 520 > 512, so two columns are checked.
            final int extraColumns = (this.subColumn + 50 > 512) ? 1 : 0;
            for (int i = 0; i <= extraColumns; ++i) {
                final boolean currentColumn = i == 0;
                final int column = this.column + i;
                // The scan stops at the end of the column array and does not wrap to column 0.
                if (column >= GameConfig.columnCount) {
                    break;
                }
                // Cells are stored column by column, with cellsPerSegment entries each. cell starts
                // one before the column because it is incremented first.
                int cell = column * GameConfig.cellsPerSegment - 1;
                for (int j = 0; j < GameConfig.cellsPerSegment; ++j) {
                    ++cell;
                    final int entry = GameConfig.renderers[this.ringIndex].cellData[cell];
                    // The top 4 bits of a cell entry give the cell type, and the low 16 bits give
                    // the index of the object's command row.
                    final int cellType = entry >> 28 & 0xF;
                    final boolean hiddenBarrier = GameConfig.hideBarriers && cellType == 12;
                    // Works out to cellType == 1. Only cells of that type take part in collisions.
                    if (cellType != 3 && !hiddenBarrier && cellType == 1) {
                        // Command row layout read below: [0] object type, [1] collision model, [2]
                        // value, [5] x, [6] y, [7] state, where 0 means untaken.
                        final int objectIndex = entry & 0xFFFF;
                        final int model = GameConfig.renderers[this.ringIndex].commands[objectIndex][1];
                        final int objectX = GameConfig.renderers[this.ringIndex].commands[objectIndex][5];
                        final int objectY = GameConfig.renderers[this.ringIndex].commands[objectIndex][6];
                        // Objects whose model has no box are skipped here, and overlapsShape
                        // returns false for them as well.
                        if (GameConfig.modelBoxes[model] != null) {
                            // lane to the left of the current one
                            final boolean leftWasBlocked = this.leftLaneBlocked;
                            boolean blockedLeft = false;
                            // Lane 0 has no lane to its left, so the left probe is skipped and
                            // that flag can only keep its earlier value.
                            if (this.params[3] != 0) {
                                final int savedOffsetX = this.offsetX;
                                switch (this.params[3]) {
                                    case 1: {
                                        this.offsetX = laneOffset(0);
                                        break;
                                    }
                                    case 2: {
                                        this.offsetX = laneOffset(1);
                                        break;
                                    }
                                }
                                // offsetX is moved temporarily to the probe lane and restored
                                // right away, because overlapsShape reads this.offsetX.
                                final boolean hitLeft = this.overlapsShape(Actor.scratchBufferB, model, objectX, objectY, false);
                                this.offsetX = savedOffsetX;
                                blockedLeft = hitLeft;
                                if (objectIndex != -1) {
                                    final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
                                    boolean blocking = false;
                                    // Only obstacle types (12..17 and 20..22) outside vehicle mode
                                    // count as blocking. leftLaneBlocked, collideB,
                                    // rightLaneBlocked and collideD feed the input checks
                                    // in dispatchEvent.
                                    switch (objectType) {
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 20:
                                        case 21:
                                        case 22: {
                                            blocking = !GameConfig.bonusMode;
                                            break;
                                        }
                                    }
                                    blockedLeft = hitLeft && blocking;
                                }
                            }
                            // OR-ed with the earlier value, so any obstacle found in either
                            // scanned column this frame blocks the lane.
                            this.leftLaneBlocked = leftWasBlocked | blockedLeft;
                            // slightly above the current height
                            final boolean prevCollideB = this.collideB;
                            // Same save, probe and restore pattern as the lane probe, this time on
                            // height.
                            final int savedVerticalOffset = this.verticalOffset;
                            this.verticalOffset -= 100;
                            final boolean hitAbove = this.overlapsShape(Actor.scratchBufferB, model, objectX, objectY, false);
                            this.verticalOffset = savedVerticalOffset;
                            boolean blockedAbove = hitAbove;
                            if (objectIndex != -1) {
                                final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
                                boolean blocking = false;
                                switch (objectType) {
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 20:
                                    case 21:
                                    case 22: {
                                        blocking = !GameConfig.bonusMode;
                                        break;
                                    }
                                }
                                blockedAbove = hitAbove && blocking;
                            }
                            this.collideB = prevCollideB | blockedAbove;
                            // at ground level
                            final boolean prevCollideD = this.collideD;
                            final int savedVerticalOffsetGround = this.verticalOffset;
                            // Probes at ground level whatever the real height. It tells whether
                            // the actor is passing over a ground obstacle.
                            this.verticalOffset = 0;
                            final boolean hitGround = this.overlapsShape(Actor.scratchBufferB, model, objectX, objectY, false);
                            this.verticalOffset = savedVerticalOffsetGround;
                            boolean blockedGround = hitGround;
                            if (objectIndex != -1) {
                                final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
                                boolean blocking = false;
                                switch (objectType) {
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                    case 16:
                                    case 17:
                                    case 20:
                                    case 21:
                                    case 22: {
                                        blocking = !GameConfig.bonusMode;
                                        break;
                                    }
                                }
                                blockedGround = hitGround && blocking;
                            }
                            this.collideD = prevCollideD | blockedGround;
                            // Only this probe, at the actor's real lane and height, can collect or
                            // crash. The other three only feed the block flags.
                            boolean hit = this.overlapsShape(Actor.scratchBufferA, model, objectX, objectY, false);
                            // lane to the right of the current one
                            final boolean rightWasBlocked = this.rightLaneBlocked;
                            boolean blockedRight = false;
                            // Lane 2 has no lane to its right, so the right probe is skipped.
                            if (this.params[3] != 2) {
                                final int savedOffsetX = this.offsetX;
                                switch (this.params[3]) {
                                    case 0: {
                                        this.offsetX = laneOffset(1);
                                        break;
                                    }
                                    case 1: {
                                        this.offsetX = laneOffset(2);
                                        break;
                                    }
                                }
                                final boolean hitRight = this.overlapsShape(Actor.scratchBufferB, model, objectX, objectY, false);
                                this.offsetX = savedOffsetX;
                                blockedRight = hitRight;
                                if (objectIndex != -1) {
                                    final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
                                    boolean blocking = false;
                                    switch (objectType) {
                                        case 12:
                                        case 13:
                                        case 14:
                                        case 15:
                                        case 16:
                                        case 17:
                                        case 20:
                                        case 21:
                                        case 22: {
                                            blocking = !GameConfig.bonusMode;
                                            break;
                                        }
                                    }
                                    blockedRight = hitRight && blocking;
                                }
                            }
                            this.rightLaneBlocked = rightWasBlocked | blockedRight;
                            // For untaken objects (state 0) the current state decides contact.
                            // Type 14 hits only while running, types 15, 16 and 21 hit unless
                            // jumping, and type 17 hits only while running or jumping. Any other
                            // type hits in every state.
                            if (hit) {
                                boolean takesHit = true;
                                final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
                                final int objectState = GameConfig.renderers[this.ringIndex].commands[objectIndex][7];
                                if (objectState == 0) {
                                    switch (objectType) {
                                        case 14: {
                                            takesHit = (this.state == 0);
                                            break;
                                        }
                                        case 15:
                                        case 21: {
                                            takesHit = (this.state != 1);
                                            break;
                                        }
                                        case 16: {
                                            takesHit = (this.state != 1);
                                            break;
                                        }
                                        case 17: {
                                            takesHit = (this.state == 0 || this.state == 1);
                                            break;
                                        }
                                    }
                                }
                                // Objects already taken keep hit true, but collectObject ignores
                                // any object whose state is not 0.
                                hit = takesHit;
                            }
                            if (hit) {
                                // Only the current column's hit may reset subColumn in a crash.
                                // Hits found in the look-ahead column pass false.
                                this.collectObject(objectIndex, column, currentColumn);
                            }
                            else if (column == this.column && GameConfig.lastCheckedColumn != this.column && this.kind == 0) {
                                final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
                                final int objectState = GameConfig.renderers[this.ringIndex].commands[objectIndex][7];
                                if (objectState == 0) {
                                    switch (objectType) {
                                        case 14: {
                                            // Type 14: passing it in the jump state while the
                                            // ground probe overlaps credits missions and goals 4,
                                            // and passing it in the slide state while the lowered
                                            // probe overlaps credits 5.
                                            if (this.state == 1 && this.collideD) {
                                                GameConfig.incrementMissions(4);
                                                GameConfig.incrementGoals(4);
                                                break;
                                            }
                                            if (this.state == 2 && this.collideB) {
                                                GameConfig.incrementMissions(5);
                                                GameConfig.incrementGoals(5);
                                                break;
                                            }
                                            break;
                                        }
                                        case 17: {
                                            if (this.state == 2 && this.collideB) {
                                                GameConfig.incrementMissions(5);
                                                GameConfig.incrementGoals(5);
                                                break;
                                            }
                                            break;
                                        }
                                        case 15: {
                                            if (this.state == 1 && this.collideD && Actor.bonusActive) {
                                                Actor.bonusActive = false;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Counts collision passes, not columns. A combo started at jump exit ends after four
            // more passes unless a crash in state 3 clears it first.
            if (Actor.comboCount > 0) {
                if (GameConfig.player.state == 3) {
                    Actor.comboCount = 0;
                }
                else if (++Actor.comboCount >= 5) {
                    GameConfig.incrementMissions(4);
                    GameConfig.incrementGoals(4);
                    Actor.comboCount = 0;
                }
            }
            // Saved after the scan so the near-miss test above fires once per column.
            GameConfig.lastCheckedColumn = this.column;
        }
        // Bonus mode places the origin again on every physics step.
        if (GameConfig.bonusMode) {
            GameConfig.setOrigin(1000, GameConfig.cameraDistanceOffset, 100, 0);
        }
    }

    /**
     * Moves distance subColumn units along the track, carrying into column and wrapping at
     * columnCount. A negative distance walks backward through the second loop.
     */
    private void advanceDistance(final int distance) {
        this.subColumn += distance;
        // Carries any number of whole columns. For example, subColumn 300 plus a distance of 800
        // gives 1100, which loops twice and ends at subColumn 76, two columns further on.
        while (this.subColumn >= 512) {
            if (this.kind == 0) {
                // The player adds each passed column's bend to the running camera bend totals;
                // walking back takes it off again.
                GameConfig.bendXTotal += GameConfig.renderers[this.ringIndex].deltas[this.column];
                // Added before column is incremented, so the column being left is the one counted.
                // The backward loop subtracts after decrementing, and the two cancel.
                GameConfig.bendYTotal += GameConfig.renderers[this.ringIndex].positions[this.column];
            }
            this.subColumn -= 512;
            ++this.column;
            if (this.kind == 0) {
                // spawnObjects turns the columns passed into forks, environments and difficulty.
                ++GameConfig.columnsPassed;
            }
            // Wraps to column 0 and counts a lap, which trackDistanceTo turns back into a linear
            // distance.
            if (this.column >= GameConfig.columnCount) {
                ++this.wrapCount;
                this.column = 0;
            }
            // Fork handling is for the player only. It runs on a forward move onto a type 3
            // column, or on any column crossing while a centred crash left forkSwitchPending set.
            if (this.kind == 0 && (Actor.forkSwitchPending || (distance > 0 && GameConfig.renderers[this.ringIndex].types[this.column] == 3))) {
                final int laneWidth = (GameConfig.halfRoadWidth << 1) / GameConfig.laneCount;
                // Right of centre takes the right branch ring, and so does a centred player with a
                // pending switch. After the switch the player is in lane 0 of the new ring.
                if ((this.offsetX == 0 && Actor.forkSwitchPending) || this.offsetX > 0) {
                    this.ringIndex = GameConfig.rightBranchRing;
                    // Switching to a branch shifts the lanes by two lane widths. offsetX and
                    // cameraLag are re-clamped to within one lane width of centre.
                    GameConfig.shiftAllRenderers(-2 * laneWidth);
                    this.offsetX -= laneWidth * 2;
                    if (this.offsetX < -laneWidth) {
                        this.offsetX = -laneWidth;
                    }
                    this.params[3] = 0;
                    this.params[4] = 0;
                    // cameraLag is shifted by the same two lane widths so the camera keeps up with
                    // the shift and does not jump.
                    if ((GameConfig.cameraLag -= laneWidth * 2) < -laneWidth) {
                        GameConfig.cameraLag = -laneWidth;
                    }
                    GameConfig.incrementMissions(16);
                    GameConfig.incrementGoals(16);
                    Actor.forkSwitchPending = false;
                    GameConfig.trainingDistance = 0;
                }
                else if (this.offsetX < 0) {
                    this.ringIndex = GameConfig.leftBranchRing;
                    GameConfig.shiftAllRenderers(2 * laneWidth);
                    this.offsetX += laneWidth * 2;
                    if (this.offsetX > laneWidth) {
                        this.offsetX = laneWidth;
                    }
                    this.params[3] = 2;
                    this.params[4] = 2;
                    if ((GameConfig.cameraLag += laneWidth * 2) > laneWidth) {
                        GameConfig.cameraLag = laneWidth;
                    }
                    GameConfig.incrementMissions(15);
                    GameConfig.incrementGoals(15);
                    Actor.forkSwitchPending = false;
                    GameConfig.trainingDistance = 0;
                }
                else {
                    // Exactly centred at a fork is a crash into state 3 with subColumn reset.
                    this.startCrash(3, true, 4);
                    Actor.forkSwitchPending = true;
                }
            }
        }
        // Checked after the forward loop on every call, including advanceDistance(0). A type 4
        // column raises track event 25 each time.
        if (GameConfig.renderers[this.ringIndex].types[this.column] == 4) {
            GameConfig.onTrackEvent(25);
        }
        // Backward steps for negative distances. The restart walk-back in training is one.
        while (this.subColumn < 0) {
            this.subColumn += 512;
            --this.column;
            if (this.column < 0) {
                this.column = GameConfig.columnCount - 1;
                --this.wrapCount;
            }
            // Subtracted after stepping back, so the column re-entered loses the bend that was
            // added when it was first left.
            if (this.kind == 0) {
                GameConfig.bendXTotal -= GameConfig.renderers[this.ringIndex].deltas[this.column];
                GameConfig.bendYTotal -= GameConfig.renderers[this.ringIndex].positions[this.column];
            }
        }
    }

    /**
     * Draws the player at (x, y). State 4 clips everything below y.
     */
    private void render(final int x, final int y) {
        // Clears any clip left by an earlier draw before the state-specific clip is set.
        this.resetClip();
        if (this.state == 4) {
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, y, true);
        }
        else {
            RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
        }
        // The shared shadow animator goes at the player's ground point, so it stays on the road
        // while the sprite rises.
        GameConfig.animator.x = x;
        GameConfig.animator.y = GameConfig.player.groundScreenY;
        GameConfig.animator.draw();
        final int distance = GameConfig.cameraDistance + GameConfig.cameraDistanceOffset;
        // At the reference distance 450 outside mode 1 the sprite is drawn unscaled. Otherwise it
        // is scaled as 450/distance percent. For example, distance 900 gives scale 50.
        if (distance == 450 && GameConfig.gameMode != 1) {
            if (this.sprite != null) {
                this.sprite.x = x;
                this.sprite.y = y;
                this.sprite.draw();
            }
        }
        else {
            // draw the current frame scaled by the camera distance
            final RenderBase sheet = this.sprite.frames;
            final int animation = this.sprite.animation;
            final int frame = this.sprite.frame;
            final int frameId = this.sprite.currentFrameId();
            int frameOffsetX = sheet.offsetX(animation, frame);
            final int frameOffsetY = sheet.offsetY(animation, frame);
            final int frameFlags = sheet.flags(animation, frame);
            // Flag bit 0 means the frame is mirrored, so its x offset flips sign to keep the
            // anchor on the same side.
            if ((frameFlags & 0x1) != 0x0) {
                frameOffsetX = -frameOffsetX;
            }
            final int baseScale = 1000 * GameConfig.focalLength / 450;
            // distance 0 is replaced by 1 to avoid a division by zero.
            final int scale = 1000 * GameConfig.focalLength / ((distance == 0) ? 1 : distance) * 100 / baseScale;
            // The scaled path sets the sheet palette directly: 1 in bonus mode, 0 otherwise.
            sheet.setPalette(GameConfig.bonusMode ? 1 : 0);
            if (sheet.hasFrame(frameId)) {
                sheet.drawScaled(RenderUtil.graphics, frameId, x + frameOffsetX * scale / 100, y + frameOffsetY * scale / 100, frameFlags, scale, scale);
            }
        }
        // While the timer runs, the first power-up's effect is drawn a quarter of the sprite
        // height above the player's position.
        if (GameConfig.firstPowerUpTimer > 0) {
            GameConfig.firstPowerUpAnimator.x = x;
            GameConfig.firstPowerUpAnimator.y = y - GameConfig.spriteHeight / 4;
            GameConfig.firstPowerUpAnimator.draw();
        }
        // Draws the overlay over the player.
        if (GameConfig.overlay != null) {
            GameConfig.overlay.draw(RenderUtil.graphics, GameConfig.sprites[50], 0, 1, 0, 0, false, GameConfig.overlayAnchor);
        }
        // Restores the full-screen clip so the state 4 clip does not cut into whatever is drawn
        // next.
        RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
    }

    /**
     * Crash handling. An active shield is used up and marks the crash as survivable; otherwise
     * lifeLost is set. Then the actor moves to state nextState. The last argument is not read.
     */
    private void startCrash(final int nextState, final boolean resetSubColumn, final int unused) {
        // The crash sound is skipped while boost is active. The flash and vibration still happen.
        if (!GameConfig.boostActive) {
            GameConfig.queueSound(4, false);
        }
        GameConfig.vibrate(1000, 80);
        GameConfig.flashScreen(300);
        // A crash always ends boost.
        if (GameConfig.boostActive) {
            GameConfig.setBoostActive(false);
        }
        // These two are always opposite. The shield timer decides whether the later restart costs
        // a life.
        GameConfig.shieldSaved = (GameConfig.firstPowerUpTimer > 0);
        GameConfig.lifeLost = (GameConfig.firstPowerUpTimer <= 0);
        if (GameConfig.shieldSaved) {
            GameConfig.firstPowerUpTimer = 0;
            GameConfig.incrementMissions(18);
            GameConfig.incrementGoals(18);
        }
        // Only hits in the current column pass true. The actor is moved back to the start of that
        // column.
        if (resetSubColumn) {
            this.subColumn = 0;
        }
        this.setRunSpeed(0);
        // The state change is applied at the next updateLayer pass, not straight away.
        this.queueAction(nextState);
    }

    /**
     * Called by the crash states once the player has lain on the ground for 2000 ms and the run is
     * not ending. It puts the player back into the run.
     */
    public final void restart() {
        GameConfig.queueSound(1, false);
        GameConfig.shieldSaved = false;
        // Restarts at the tuning[0] speed with recovering set, so regeneration uses the tuning[2]
        // rate until a new peak is reached.
        GameConfig.player.setRunSpeed(GameConfig.tuning[0][0]);
        GameConfig.player.recovering = true;
        // While graceTime is non-zero, collectObject lets obstacle types 12 to 17 pass without a
        // crash.
        GameConfig.graceTime = GameConfig.graceDuration / 8;
        if (GameConfig.tutorialMode) {
            // In training, progress made since the last checkpoint or fork is walked back (the
            // ring behind a branch is not the road that led to it), and a fork crashed into is
            // met again as it was.
            this.advanceDistance(-GameConfig.trainingDistance);
            GameConfig.trainingDistance = 0;
            Actor.forkSwitchPending = false;
        }
        // A life is taken only when no shield absorbed the crash, and never in training.
        if (GameConfig.lifeLost && !GameConfig.tutorialMode) {
            GameConfig.lifeLost = false;
            GameConfig.loseLife();
        }
        // Queues running state 0, which restores the default camera height on entry.
        GameConfig.player.queueAction(0);
        // Puts a 1000 ms overlay of sprite sheet 46 on the player.
        createTimedActor(0, 0, -10, 46, 0, 1, 0, 1000, true);
        GameConfig.animator.setAnimation(1, -1);
        GameConfig.clearMoveCommand();
    }

    /**
     * Builds a category 1 actor in layer 0 that rides the track ahead of the player at lateral
     * offset x. Its distance ahead is set by depth, and it is drawn scaled by that distance.
     */
    public static Actor createBonusActor(final int x, final int y, final int depth, final int spriteId, final int animation, final int layer, final int delay, final boolean attached) {
        final Actor actor = spawnActor(1, 0);
        Actor.lastSpawned = actor;
        actor.posX = x;
        actor.posY = 0;
        actor.depth = depth;
        actor.laneChangeSpeed = GameConfig.tuning[20][0];
        actor.params = new int[3];
        actor.params[1] = 0;
        // Sprite sheet 49 is used for bonus actors.
        actor.params[0] = 49;
        actor.params[2] = 1;
        actor.sprite = new Animator(GameConfig.sprites[49], actor.posX, actor.posY);
        actor.sprite.setAnimation(0, -1);
        actor.sprite.drawPalette = GameConfig.gameMode;
        actor.velX = 0;
        actor.velY = 0;
        actor.overlayX = actor.posX;
        actor.overlayY = actor.posY;
        actor.overlayX += actor.velX;
        actor.overlayY += actor.velY;
        // depth becomes the starting subColumn inside column 1. For example, depth 1000 is
        // normalised by advanceDistance(0) below to column 2, subColumn 488.
        final int startSubColumn = 0 + actor.depth;
        final int startOffset = actor.posX;
        actor.resetState();
        actor.frameIndex = 0;
        actor.targetX = 0;
        actor.offsetX = startOffset;
        actor.wrapCount = 0;
        actor.column = 1;
        actor.subColumn = startSubColumn;
        // Kind 1 skips the bend totals and fork checks, so this call only normalises the position
        // and checks the column type.
        actor.advanceDistance(0);
        actor.targetX = 0;
        actor.lastColumn = actor.column;
        actor.verticalOffset = 0;
        actor.velocity = 0;
        actor.setRunSpeed(0);
        actor.stepAmount = 0;
        actor.paused = false;
        actor.isSelected = true;
        // Clears the skip bits of all three layers, as createPlayerActor does.
        Actor.clearLayerFlags(0, 2);
        actor.airborne = false;
        actor.ringIndex = 0;
        actor.setRunSpeed(0);
        actor.regenTimer = 0;
        actor.recovering = false;
        actor.collectedValue = 0;
        return actor;
    }

    /**
     * Event dispatcher. event = 0 enters a state, 1 leaves it, 4 is the per-frame update and 6 is
     * the draw.
     */
    public final void dispatchEvent(final int event) {
        // Every event reaches this single switch, so each category handles enter, exit, update and
        // draw inside its own branch.
        switch (this.category) {
            // Player states: 0 running, 1 jump, 2 slide, 3 and 4 crash, 5 fast fall. Move commands
            // read here: 1 jump, 2 right, 3 duck, 4 left, 5 boost.
            case 0: {
                switch (this.state) {
                    case 0: {
                        // Entering the run puts the camera back to the default height and restores
                        // animation 0.
                        if (event == 0) {
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight, GameConfig.cameraSpeed);
                            GameConfig.player.params[1] = 0;
                            // Animation 14 is the one the jump and fast-fall states start on
                            // touching down. It is left to finish and is replaced by animation 0
                            // once done.
                            if (GameConfig.player.sprite.animation != 14) {
                                GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], -1);
                            }
                        }
                        if (event == 4) {
                            // Commands are read anew on every update frame, and a command handled
                            // here is cleared so it acts once.
                            GameConfig.readMoveCommand();
                            switch (GameConfig.moveCommand) {
                                case 1: {
                                    if (!GameConfig.bonusMode) {
                                        this.queueAction(1);
                                    }
                                    GameConfig.clearMoveCommand();
                                    break;
                                }
                                case 2: {
                                    // A blocked lane leaves the command uncleared, so it is still
                                    // there on later frames.
                                    if (!this.rightLaneBlocked) {
                                        requestLaneChange(false);
                                        GameConfig.clearMoveCommand();
                                    }
                                    break;
                                }
                                case 3: {
                                    if (!GameConfig.bonusMode) {
                                        this.queueAction(2);
                                    }
                                    GameConfig.clearMoveCommand();
                                    break;
                                }
                                case 4: {
                                    if (!this.leftLaneBlocked) {
                                        requestLaneChange(true);
                                        GameConfig.clearMoveCommand();
                                    }
                                    break;
                                }
                                case 5: {
                                    // Boost starts only with a full meter. Otherwise the command
                                    // stays uncleared.
                                    if (GameConfig.isBoostMeterFull()) {
                                        GameConfig.setBoostActive(true);
                                        GameConfig.clearMoveCommand();
                                    }
                                    break;
                                }
                            }
                            // Lane movement is stepped by the frame's real time, while update
                            // advances by GameConfig.frameStep.
                            stepTowardTarget(RenderUtil.frameDelta);
                            this.update(GameConfig.frameStep);
                            if (this.sprite.isFinished()) {
                                this.sprite.setAnimation(0, -1);
                            }
                            // The animation rate follows the game speed. Speed-up plays at 1.5x
                            // and slow-down at 2/3. Animations 0 and 23 play at a percentage
                            // interpolated between tuning[74] at tuning[0] speed and tuning[75] at
                            // the tuning[3] cap.
                            if (this.sprite != null) {
                                int animDelta;
                                if (GameConfig.speedUpTime > 0) {
                                    animDelta = RenderUtil.frameDelta * 3 / 2;
                                }
                                else if (GameConfig.slowDownTime > 0) {
                                    animDelta = (RenderUtil.frameDelta << 1) / 3;
                                }
                                else if (this.sprite.animation != 0 && this.sprite.animation != 23) {
                                    animDelta = RenderUtil.frameDelta;
                                }
                                else {
                                    int animPercent;
                                    // For example, with a range from 1000 to 3000 and percentages
                                    // 80 to 120, runSpeed 2000 gives 80 + 1000 * 40 / 2000 = 100,
                                    // the normal rate.
                                    if (this.runSpeed >= GameConfig.tuning[3][0]) {
                                        animPercent = GameConfig.tuning[75][0];
                                    }
                                    else if (this.runSpeed <= GameConfig.tuning[0][0]) {
                                        animPercent = GameConfig.tuning[74][0];
                                    }
                                    else {
                                        animPercent = GameConfig.tuning[74][0] + (this.runSpeed - GameConfig.tuning[0][0]) * (GameConfig.tuning[75][0] - GameConfig.tuning[74][0]) / (GameConfig.tuning[3][0] - GameConfig.tuning[0][0]);
                                    }
                                    animDelta = RenderUtil.frameDelta * animPercent / 100;
                                }
                                // Chooses the speed-up and slow-down rates a second time. Only the
                                // plain case uses animDelta.
                                if (GameConfig.speedUpTime > 0) {
                                    this.sprite.update(RenderUtil.frameDelta * 3 / 2);
                                }
                                else if (GameConfig.slowDownTime > 0) {
                                    this.sprite.update((RenderUtil.frameDelta << 1) / 3);
                                }
                                else {
                                    this.sprite.update(animDelta);
                                }
                            }
                        }
                        if (event == 6) {
                            this.render(this.screenX, this.screenY);
                        }
                        break;
                    }
                    // Jump. It goes through rise, hold and fall phases, then returns to
                    // jumpEndState, which is 1 if jump is pressed again while holding or falling.
                    case 1: {
                        // Jump entry: counts the jump, lifts the camera with the player's height,
                        // starts the rise phase and gives velocity the tuning[33] upward speed.
                        if (event == 0) {
                            GameConfig.totalJumps++;
                            // The camera target follows half the player's height. Event 4
                            // refreshes it every frame.
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight + GameConfig.player.verticalOffset / 2, 2000);
                            if (!GameConfig.bonusMode) {
                                GameConfig.player.params[1] = 8;
                            }
                            Actor.jumpEndState = 0;
                            GameConfig.player.params[5] = 10;
                            GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], 1);
                            Actor.phaseRising = true;
                            Actor.phaseFalling = false;
                            Actor.phaseHold = false;
                            GameConfig.player.hangPending = true;
                            // The physics step turns this velocity into verticalOffset, and the
                            // phase code below watches it to move between phases.
                            this.velocity = 1 * GameConfig.tuning[33][0];
                            this.airborne = true;
                            if (GameConfig.gameMode != 1) {
                                GameConfig.queueSound(6, false);
                            }
                            else {
                                GameConfig.queueSound(46, false);
                            }
                            Actor.bonusActive = true;
                        }
                        if (event == 4) {
                            // With every phase finished the jump queues jumpEndState, which takes
                            // effect next pass. The rest of this frame still runs.
                            if (!Actor.phaseRising && !Actor.phaseHold && !Actor.phaseFalling) {
                                if (GameConfig.bonusMode) {
                                    GameConfig.vibrate(400, 40);
                                }
                                this.queueAction(Actor.jumpEndState);
                            }
                            GameConfig.readMoveCommand();
                            switch (GameConfig.moveCommand) {
                                case 1: {
                                    // A jump press during the rise is ignored. During hold or fall
                                    // it chains a new jump after landing.
                                    if (!Actor.phaseHold && !Actor.phaseFalling) {
                                        break;
                                    }
                                    Actor.jumpEndState = 1;
                                    break;
                                }
                                case 2: {
                                    requestLaneChange(false);
                                    break;
                                }
                                case 3: {
                                    // Duck in the air switches to the fast-fall state 5.
                                    this.queueAction(5);
                                    break;
                                }
                                case 4: {
                                    requestLaneChange(true);
                                    break;
                                }
                            }
                            GameConfig.clearMoveCommand();
                            stepTowardTarget(RenderUtil.frameDelta);
                            // The step shrinks by ticks * 2 / 10 per frame, with a floor of 1. For
                            // example, 50 ms gives 5 ticks and a decrease of 1, then moves posY by
                            // step * 5.
                            if (Actor.phaseRising) {
                                final int ticks = RenderUtil.frameDelta / 10;
                                GameConfig.player.params[5] -= ticks * 2 / 10;
                                GameConfig.player.params[5] = Math.max(GameConfig.player.params[5], 1);
                                // posY is a separate value from verticalOffset. Phase changes here
                                // depend on velocity, and the physics step moves the actual
                                // height.
                                final int nextY = GameConfig.player.posY - GameConfig.player.params[5] * ticks;
                                if (GameConfig.player.velocity <= 6000) {
                                    Actor.phaseRising = false;
                                    Actor.phaseHold = true;
                                    if (!GameConfig.bonusMode) {
                                        GameConfig.player.sprite.setAnimation(10, 1);
                                    }
                                    // The rise ends when velocity has fallen to 6000. posY is then
                                    // set to 6500 and the step reset for the later phases.
                                    GameConfig.player.posY = 6500;
                                    GameConfig.player.params[5] = 10;
                                }
                                else {
                                    GameConfig.player.posY = nextY;
                                    if (GameConfig.player.sprite.isFinished() && !GameConfig.bonusMode) {
                                        GameConfig.player.sprite.setAnimation(9, -1);
                                    }
                                }
                            }
                            else if (Actor.phaseHold) {
                                // On the first frame with velocity at or below 0 the jump pauses
                                // for tuning[18] ms of hang time. hangPending keeps it to once per
                                // jump.
                                if (GameConfig.player.hangPending && GameConfig.player.velocity <= 0) {
                                    GameConfig.player.hangPending = false;
                                    GameConfig.player.velocity = 0;
                                    GameConfig.player.hangTime = GameConfig.tuning[18][0];
                                }
                                // The fall starts once gravity has pushed velocity to -100 or
                                // below, which happens only after hang time has run out.
                                if (GameConfig.player.velocity <= -100) {
                                    Actor.phaseHold = false;
                                    Actor.phaseFalling = true;
                                    if (!GameConfig.bonusMode) {
                                        GameConfig.player.sprite.setAnimation(12, 1);
                                    }
                                }
                                else if (GameConfig.player.sprite.isFinished() && !GameConfig.bonusMode) {
                                    GameConfig.player.sprite.setAnimation(11, -1);
                                }
                            }
                            else if (Actor.phaseFalling) {
                                final int ticks = RenderUtil.frameDelta / 10;
                                GameConfig.player.params[5] -= ticks * 2 / 10;
                                GameConfig.player.params[5] = Math.max(GameConfig.player.params[5], 1);
                                final int nextY = GameConfig.player.posY + GameConfig.player.params[5] * ticks;
                                // Landing is decided by the physics height reaching 0, not by
                                // posY, which is then set to groundY.
                                if (GameConfig.player.isGrounded()) {
                                    Actor.phaseFalling = false;
                                    GameConfig.player.posY = GameConfig.groundY;
                                    GameConfig.player.params[5] = 10;
                                    if (!GameConfig.bonusMode) {
                                        GameConfig.player.sprite.setAnimation(14, 1);
                                    }
                                    GameConfig.queueSound(7, false);
                                }
                                else {
                                    GameConfig.player.posY = nextY;
                                    if (GameConfig.player.sprite.isFinished() && !GameConfig.bonusMode) {
                                        GameConfig.player.sprite.setAnimation(13, 1);
                                    }
                                }
                            }
                            // Physics runs after the phase checks, so a landing in this step is
                            // seen by the grounded check next frame.
                            this.update(GameConfig.frameStep);
                            if (this.sprite != null) {
                                this.sprite.update(RenderUtil.frameDelta);
                            }
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight + GameConfig.player.verticalOffset / 2, 2000);
                        }
                        if (event == 6) {
                            this.render(this.screenX, this.screenY);
                        }
                        // If bonusActive was cleared during the jump, comboCount starts at 1.
                        if (event == 1) {
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight, 2000);
                            if (!Actor.bonusActive) {
                                Actor.comboCount = 1;
                            }
                        }
                        break;
                    }
                    // Duck or slide. It rises until slideLimitY, holds for settings[19] ms while
                    // nothing blocks overhead (collideB), then falls back and re-enters
                    // slideEndState.
                    case 2: {
                        if (event == 0) {
                            GameConfig.totalSlides++;
                            // Entering the slide lowers the camera target 50 below default over
                            // 800 and starts the rise phase with a landing-type shadow animation.
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight - 50, 800);
                            GameConfig.player.params[1] = 5;
                            Actor.slideEndState = 0;
                            // The per-frame step starts at the lane change speed. It grows by 7
                            // each rising frame and shrinks by 7 each falling frame.
                            GameConfig.player.params[5] = GameConfig.player.laneChangeSpeed;
                            GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], 1);
                            Actor.slideRising = true;
                            Actor.slideHolding = false;
                            Actor.slideFalling = false;
                            GameConfig.queueSound(8, false);
                            // The shadow animation changes to 3 for the slide and goes back to 1
                            // when the slide ends.
                            GameConfig.animator.setAnimation(3, -1);
                        }
                        if (event == 4) {
                            if (!Actor.slideRising && !Actor.slideHolding && !Actor.slideFalling) {
                                GameConfig.animator.setAnimation(1, -1);
                                this.queueAction(Actor.slideEndState);
                            }
                            GameConfig.readMoveCommand();
                            switch (GameConfig.moveCommand) {
                                // Jumping out of a slide adds 7 to the step and queues the jump
                                // state.
                                case 1: {
                                    GameConfig.player.params[5] += 7;
                                    this.queueAction(1);
                                    Actor.holdStart = 0L;
                                    break;
                                }
                                case 2: {
                                    requestLaneChange(false);
                                    break;
                                }
                                case 3: {
                                    // A second duck makes the slide queue another slide when it
                                    // ends.
                                    Actor.slideEndState = 2;
                                    break;
                                }
                                case 4: {
                                    requestLaneChange(true);
                                    break;
                                }
                            }
                            GameConfig.clearMoveCommand();
                            stepTowardTarget(RenderUtil.frameDelta);
                            if (Actor.slideRising) {
                                final int nextY = GameConfig.player.posY + GameConfig.player.params[5];
                                // The rise stops at slideLimitY. The hold starts there with the
                                // looping animation 6 and the current time recorded.
                                if (nextY >= Actor.slideLimitY) {
                                    Actor.slideRising = false;
                                    Actor.slideHolding = true;
                                    GameConfig.player.params[1] = 6;
                                    GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], -1);
                                    GameConfig.player.posY = Actor.slideLimitY;
                                    // The hold lasts at least tuning[19] ms from this moment, and
                                    // longer while collideB stays set.
                                    Actor.holdStart = RenderUtil.currentTime;
                                }
                                else {
                                    if (GameConfig.player.sprite.isFinished()) {
                                        GameConfig.player.params[1] = 6;
                                        GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], -1);
                                    }
                                    GameConfig.player.posY = nextY;
                                    GameConfig.player.params[5] += 7;
                                }
                            }
                            if (Actor.slideHolding && Actor.holdStart + GameConfig.tuning[19][0] < RenderUtil.currentTime && !GameConfig.player.collideB) {
                                Actor.slideHolding = false;
                                Actor.slideFalling = true;
                                GameConfig.player.params[1] = 7;
                                GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], 1);
                            }
                            // posY falls by a shrinking step. The slide ends once the next step
                            // would reach groundY.
                            if (Actor.slideFalling) {
                                final int nextY = GameConfig.player.posY - GameConfig.player.params[5];
                                if (nextY <= GameConfig.groundY) {
                                    Actor.slideFalling = false;
                                }
                                else {
                                    GameConfig.player.posY = nextY;
                                    GameConfig.player.params[5] -= 7;
                                }
                            }
                            this.update(GameConfig.frameStep);
                            if (this.sprite != null) {
                                this.sprite.update(RenderUtil.frameDelta);
                            }
                        }
                        if (event == 6) {
                            this.render(this.screenX, this.screenY);
                        }
                        if (event == 1) {
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight, 800);
                        }
                        break;
                    }
                    // Crash into an obstacle. The player falls with half gravity and without
                    // travel, then after 2000 ms on the ground either offers a continue or
                    // restarts.
                    case 3: {
                        if (event == 0) {
                            // levelCount is incremented on entry to either crash state.
                            GameConfig.levelCount++;
                            GameConfig.player.setRunSpeed(0);
                            this.crashTime = 0;
                            GameConfig.queueSound(4, false);
                            // Upward motion is cut off, so an airborne crash falls straight away.
                            if (this.velocity > 0) {
                                this.velocity = 0;
                            }
                            // On the ground the crash uses animation 3, in the air animation 18.
                            if (GameConfig.player.isGrounded()) {
                                GameConfig.player.params[1] = 3;
                                GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], 1);
                            }
                            else {
                                GameConfig.player.params[1] = 18;
                                GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], 1);
                            }
                            GameConfig.animator.setAnimation(0, -1);
                        }
                        if (event == 4) {
                            // No travel and no collision scan while crashed. Only the fall and the
                            // camera easing run.
                            this.updatePhysics(GameConfig.frameStep, false, false);
                            if (GameConfig.player.isGrounded()) {
                                // Once the first crash animation has finished, the grounded
                                // animation 22 is started. The check on 3 and 22 stops it from
                                // restarting itself.
                                if (GameConfig.player.sprite.isFinished() && GameConfig.player.sprite.animation != 3 && GameConfig.player.sprite.animation != 22) {
                                    GameConfig.player.sprite.setAnimation(22, 1);
                                }
                                this.crashTime += RenderUtil.frameDelta;
                                // crashTime counts only time on the ground, so an airborne crash
                                // waits longer.
                                if (this.crashTime >= 2000) {
                                    // A shield or training mode brings the player straight back
                                    // through restart. Otherwise GameConfig banks the coins and
                                    // offers a continue.
                                    if (!GameConfig.shieldSaved && !GameConfig.tutorialMode) {
                                        GameConfig.bankCoinsAndOfferContinue();
                                    }
                                    else {
                                        GameConfig.player.sprite.setAnimation(7, 1);
                                        this.restart();
                                    }
                                }
                            }
                            else if (GameConfig.player.sprite.isFinished()) {
                                // Mid-air, animation 18 is followed by 20, and any other finished
                                // animation by 21.
                                if (GameConfig.player.sprite.animation == 18) {
                                    GameConfig.player.sprite.setAnimation(20, 1);
                                }
                                else {
                                    GameConfig.player.sprite.setAnimation(21, 1);
                                }
                            }
                            if (this.sprite != null) {
                                this.sprite.update(RenderUtil.frameDelta);
                            }
                        }
                        if (event == 6) {
                            this.render(this.screenX, this.screenY);
                        }
                        break;
                    }
                    // Crash by falling through, entered from type 16 objects. The player keeps
                    // moving forward while slowing, and render clips the sprite below its screen
                    // y.
                    case 4: {
                        if (event == 0) {
                            GameConfig.levelCount++;
                            this.crashTime = 0;
                            if (this.velocity > 0) {
                                this.velocity = 0;
                            }
                            GameConfig.player.params[1] = 41;
                            GameConfig.player.sprite.setAnimation(GameConfig.player.params[1], 1);
                            GameConfig.animator.setAnimation(-1, -1);
                        }
                        if (event == 4) {
                            // runSpeed drops by 2 per millisecond, so 50 ms takes off 100, and
                            // setRunSpeed stops it at 0.
                            this.setRunSpeed(this.runSpeed - 2 * RenderUtil.frameDelta);
                            // Travel stays on, so the player keeps sliding forward while slowing.
                            this.updatePhysics(GameConfig.frameStep, false, true);
                            if (GameConfig.player.isGrounded()) {
                                this.crashTime += RenderUtil.frameDelta;
                                if (this.crashTime >= 2000) {
                                    if (!GameConfig.shieldSaved && !GameConfig.tutorialMode) {
                                        GameConfig.bankCoinsAndOfferContinue();
                                    }
                                    else {
                                        this.restart();
                                    }
                                }
                            }
                            if (this.sprite != null) {
                                this.sprite.update(RenderUtil.frameDelta);
                            }
                        }
                        if (event == 6) {
                            this.render(this.screenX, this.screenY);
                        }
                        break;
                    }
                    // Fast fall, entered by ducking in mid-air. It drives down at a fixed speed
                    // and goes into a slide on landing.
                    case 5: {
                        if (event == 0) {
                            // A negative velocity drives the height down. Gravity adds to it each
                            // frame.
                            this.velocity = -5120;
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight + GameConfig.player.verticalOffset / 2, 2000);
                            GameConfig.player.sprite.setAnimation(13, -1);
                            Actor.phaseRising = false;
                            Actor.phaseFalling = true;
                            Actor.phaseHold = false;
                            GameConfig.player.hangPending = true;
                        }
                        if (event == 4) {
                            GameConfig.readMoveCommand();
                            switch (GameConfig.moveCommand) {
                                case 2: {
                                    requestLaneChange(false);
                                    break;
                                }
                                case 4: {
                                    requestLaneChange(true);
                                    break;
                                }
                            }
                            GameConfig.clearMoveCommand();
                            stepTowardTarget(RenderUtil.frameDelta);
                            // On landing, the same reset as the end of the jump's fall phase,
                            // followed by a queued slide.
                            if (GameConfig.player.isGrounded()) {
                                Actor.phaseFalling = false;
                                GameConfig.player.posY = GameConfig.groundY;
                                GameConfig.player.params[5] = 10;
                                if (!GameConfig.bonusMode) {
                                    GameConfig.player.sprite.setAnimation(14, 1);
                                }
                                GameConfig.queueSound(7, false);
                                if (GameConfig.bonusMode) {
                                    GameConfig.vibrate(400, 40);
                                }
                                // State 2 follows the landing, so the fast fall always ends in a
                                // slide.
                                this.queueAction(2);
                            }
                            this.update(GameConfig.frameStep);
                            if (this.sprite != null) {
                                this.sprite.update(RenderUtil.frameDelta);
                            }
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight + GameConfig.player.verticalOffset / 2, 2000);
                        }
                        if (event == 6) {
                            this.render(this.screenX, this.screenY);
                        }
                        if (event == 1) {
                            GameConfig.setPending(false, GameConfig.defaultCameraHeight, 2000);
                        }
                        break;
                    }
                }
                return;
            }
            // Bonus actor: it moves with the player and is drawn scaled by its distance ahead.
            case 1: {
                if (this.state == 0) {
                    if (event == 0) {
                        this.sprite.setAnimation(0, -1);
                        this.sprite.rewind();
                    }
                    if (event == 4) {
                        // Advancing by the player's last step keeps the distance between the bonus
                        // actor and the player fixed.
                        this.advanceDistance(GameConfig.lastStep);
                        // clearEnemies unlinks it. The rest of this frame's update still runs on
                        // the detached actor.
                        if (GameConfig.clearEnemies) {
                            this.unlink();
                        }
                        if (this.sprite.isFinished()) {
                            this.sprite.setAnimation(0, -1);
                        }
                        if (this.sprite != null) {
                            this.sprite.update(RenderUtil.frameDelta);
                        }
                    }
                    if (event == 6) {
                        final int x = this.screenX;
                        final int y = this.screenY;
                        this.resetClip();
                        if (this.state == 4) {
                            RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, y, true);
                        }
                        else {
                            RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
                        }
                        GameConfig.animator.x = x;
                        GameConfig.animator.y = this.groundScreenY;
                        GameConfig.animator.draw();
                        // Camera distance plus the track distance ahead of the player. For
                        // example, camera 450 with the actor 450 units ahead gives 900, which
                        // draws at half scale.
                        final int distance = GameConfig.cameraDistance + GameConfig.cameraDistanceOffset + this.trackDistanceTo(GameConfig.player);
                        // Bonus actors always draw with palette 0, whatever the mode palette given
                        // at spawn.
                        this.sprite.drawPalette = 0;
                        this.sprite.frames.setPalette(0);
                        if (distance == 450) {
                            if (this.sprite != null) {
                                this.sprite.x = x;
                                this.sprite.y = y;
                                this.sprite.draw();
                            }
                        }
                        else {
                            final RenderBase sheet = this.sprite.frames;
                            final int animation = this.sprite.animation;
                            final int frame = this.sprite.frame;
                            final int frameId = this.sprite.currentFrameId();
                            int frameOffsetX = sheet.offsetX(animation, frame);
                            final int frameOffsetY = sheet.offsetY(animation, frame);
                            final int frameFlags = sheet.flags(animation, frame);
                            if ((frameFlags & 0x1) != 0x0) {
                                frameOffsetX = -frameOffsetX;
                            }
                            final int baseScale = 1000 * GameConfig.focalLength / 450;
                            final int scale = 1000 * GameConfig.focalLength / ((distance == 0) ? 1 : distance) * 100 / baseScale;
                            if (sheet.hasFrame(frameId)) {
                                sheet.drawScaled(RenderUtil.graphics, frameId, x + frameOffsetX * scale / 100, y + frameOffsetY * scale / 100, frameFlags, scale, scale);
                            }
                        }
                        RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
                    }
                }
                break;
            }
            // Timed overlay. It waits out its delay, then lives until its animation ends or its
            // lifetime runs out, drawn at a fixed spot or relative to the player.
            case 2: {
                if (this.state == 0) {
                    if (event == 4) {
                        // While the delay counts down the frame returns early, and the draw below
                        // is skipped too.
                        if (this.params[9] > 0) {
                            this.params[9] -= RenderUtil.frameDelta;
                            if (this.params[9] > 0) {
                                return;
                            }
                        }
                        // With an animator and params[7] set, the overlay ends when the animation
                        // finishes. Otherwise params[4] is a lifetime in milliseconds.
                        if (this.params[3] > 0 && this.params[7] > 0) {
                            if (this.sprite.isFinished()) {
                                this.unlink();
                            }
                        }
                        else if (this.params[4] > 0) {
                            this.elapsedTicks += RenderUtil.frameDelta;
                            if (this.elapsedTicks > this.params[4]) {
                                this.unlink();
                            }
                        }
                        // Rebuilt from scratch every frame, so velocity is an offset from
                        // posX/posY, not something that builds up.
                        this.overlayX = this.posX;
                        this.overlayY = this.posY;
                        this.overlayX += this.velX;
                        this.overlayY += this.velY;
                        if (this.sprite != null) {
                            this.sprite.update(RenderUtil.frameDelta);
                        }
                        // params[8] adds the velocity a second time, doubling the offset.
                        if (this.params[8] != 0) {
                            this.overlayX += this.velX;
                            this.overlayY += this.velY;
                        }
                        if (this.params[3] > 0) {
                            this.sprite.x = this.overlayX;
                            this.sprite.y = this.overlayY;
                        }
                    }
                    // Draws only once the delay has run out.
                    if (event == 6 && this.params[9] <= 0) {
                        if (this.params[3] > 0) {
                            // With params[2] set, the overlay position is an offset from the
                            // player's screen position, so it moves with the player.
                            if (this.params[2] > 0) {
                                this.sprite.x = this.overlayX + GameConfig.player.screenX;
                                this.sprite.y = this.overlayY + GameConfig.player.screenY;
                            }
                            else {
                                this.sprite.x = this.overlayX;
                                this.sprite.y = this.overlayY;
                            }
                            this.sprite.draw();
                            return;
                        }
                        RenderBase renderBase;
                        // Without an animator, params[1] is a frame index drawn straight from the
                        // sprite sheet.
                        if (this.params[5] > 0) {
                            renderBase = GameConfig.sprites[this.params[0]];
                        }
                        else {
                            renderBase = GameConfig.sprites[this.params[0]];
                        }
                        if (this.params[2] > 0) {
                            renderBase.drawFrame(RenderUtil.graphics, this.params[1], this.overlayX + GameConfig.player.screenX, this.overlayY + GameConfig.player.screenY, 0);
                            return;
                        }
                        renderBase.drawFrame(RenderUtil.graphics, this.params[1], this.overlayX, this.overlayY, 0);
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Draws frame frame of sheet at this actor's screen position moved by (dx, dy); player
     * draws it over the player's sprite.
     */
    final void draw(final javax.microedition.lcdui.Graphics g, final RenderBase sheet, final int frame, final int layer, final int dx, final int dy, final boolean mirrored, final int anchor) {
        // mirrored becomes draw flag 1.
        sheet.drawFrame(g, frame, this.screenX + dx, this.screenY + dy, mirrored ? 1 : 0);
    }

    /**
     * Queues the given action for the next updateLayer pass. A later call before then replaces the
     * queued action.
     */
    public final int queueAction(final int action) {
        // While actionDone is set, the call reports the action already queued and queues nothing.
        if (this.actionDone) {
            return this.pendingAction;
        }
        // Records when the latest action was queued.
        Actor.eventTime = RenderUtil.currentTime;
        this.pendingAction = action;
        this.hasPending = true;
        this.actionDone = false;
        return -1;
    }

    /**
     * Puts the actor at the road centre and moves it from subColumn 256 through
     * advanceDistance(512), so one column is passed with all its side effects. Speed is set back
     * to 0.
     */
    private void resetState() {
        this.offsetX = 0;
        this.subColumn = 256;
        // A full 512 from subColumn 256 passes exactly one column. For kind 0 this adds that
        // column's bend and can trigger the fork and track-event checks.
        this.advanceDistance(512);
        this.lastColumn = this.column;
        this.setRunSpeed(0);
    }

    /**
     * Sets forward speed. A request more than energyLimit(100) above the current speed is ignored,
     * and a negative result becomes 0.
     */
    public final void setRunSpeed(final int energy) {
        // The whole call is dropped, not clamped. For example, from 1000 with a limit of 500, a
        // request for 1600 leaves the speed at 1000.
        if (energy - this.runSpeed > GameConfig.energyLimit(100)) {
            return;
        }
        if ((this.runSpeed = energy) < 0) {
            this.runSpeed = 0;
        }
    }

    /**
     * Applies the effect of touching object objectIndex. Only kind 0 collects, and vehicle mode
     * only takes coin types. Pickups within 5120 units (10 columns) ahead are marked with flag 2 so
     * they are not collected again.
     */
    private final void collectObject(final int objectIndex, final int column, final boolean resetSubColumn) {
        // Only kind 0 (the player) collects anything.
        if (this.kind != 0) {
            return;
        }
        final int objectType = GameConfig.renderers[this.ringIndex].commands[objectIndex][0];
        final int objectState = GameConfig.renderers[this.ringIndex].commands[objectIndex][7];
        final int value = GameConfig.renderers[this.ringIndex].commands[objectIndex][2];
        // Distance from this actor to GameConfig.player, used for the 5120 window.
        final int distance = this.trackDistanceTo(GameConfig.player);
        boolean taken = false;
        // In bonus mode only coin types -4, -3, 2, 3 and 4 go on. Any other type returns before
        // its effect.
        if (GameConfig.bonusMode) {
            switch (objectType) {
                default:
                    return;
                case -4:
                case -3:
                case 2:
                case 3:
                case 4: {
                    break;
                }
            }
        }
        // Only untaken objects (state 0) have an effect. A taken object is state 2 and is skipped
        // from then on.
        if (objectState == 0) {
            switch (objectType) {
                case -3:
                case -4:
                case 2: {
                    // Coins add their command value to collectedValue and call pickupCoin with a
                    // tier: 0 for types -4, -3 and 2, 1 for type 3, 2 for type 4.
                    this.collectedValue += value;
                    GameConfig.pickupCoin(0);
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 3: {
                    this.collectedValue += value;
                    // Type 3 also increments GameConfig.bonusCount.
                    ++GameConfig.bonusCount;
                    GameConfig.pickupCoin(1);
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 4: {
                    this.collectedValue += value;
                    GameConfig.pickupCoin(2);
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                // Types 5, 6 and 7 each call their own power-up pickup.
                case 5: {
                    GameConfig.pickupFirstPowerUp();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 6: {
                    GameConfig.pickupSecondPowerUp();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 7: {
                    GameConfig.pickupThirdPowerUp();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 8:
                case 9:
                case 10: {
                    GameConfig.advanceStage();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 11: {
                    GameConfig.pickupBonusGame();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                // Obstacles 12 to 15 crash into state 3 only outside grace time, outside animation
                // and outside bonus mode. They are not marked taken, so they can hit again once
                // grace has run out.
                case 12:
                case 13:
                case 14:
                case 15: {
                    if (GameConfig.graceTime == 0 && !GameConfig.animating && !GameConfig.bonusMode) {
                        this.startCrash(3, resetSubColumn, 4);
                        break;
                    }
                    break;
                }
                // Type 16 leads to state 4, the fall-through crash.
                case 16: {
                    if (GameConfig.graceTime == 0 && !GameConfig.animating) {
                        this.startCrash(4, resetSubColumn, 4);
                        break;
                    }
                    break;
                }
                case 17: {
                    if (GameConfig.graceTime == 0 && !GameConfig.animating && !GameConfig.bonusMode) {
                        this.startCrash(3, resetSubColumn, 4);
                        break;
                    }
                    break;
                }
                case 18: {
                    GameConfig.pickupHeart();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 19: {
                    GameConfig.pickupMagnet();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                // Types 20 to 22 lower the multiplier, vibrate for 800 and flash, and are marked
                // taken within the window.
                case 20:
                case 21:
                case 22: {
                    GameConfig.multiplierDown();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                    }
                    GameConfig.vibrate(800, 80);
                    GameConfig.flashScreen(300);
                    break;
                }
                // A training checkpoint saves settings (a failure is ignored), resets
                // trainingDistance so restart walks back only to here, and is always marked taken.
                case 23: {
                    if (GameConfig.tutorialMode) {
                        try {
                            GameConfig.saveSettings();
                        }
                        catch (Exception ex) {}
                        GameConfig.trainingDistance = 0;
                        GameConfig.passTutorialCheckpoint(0);
                        taken = true;
                        break;
                    }
                    break;
                }
                // Type 24 has no effect besides being marked taken in training.
                case 24: {
                    if (GameConfig.tutorialMode) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 26: {
                    GameConfig.collectVehiclePiece();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
                case 27: {
                    GameConfig.pickupBomb();
                    if (distance == 0 || (distance > 0 && distance < 5120)) {
                        taken = true;
                        break;
                    }
                    break;
                }
            }
        }
        // State 2 marks the object as taken. This method and the contact tests in updatePhysics
        // check for state 0.
        if (taken) {
            GameConfig.renderers[this.ringIndex].commands[objectIndex][7] = 2;
        }
    }

    /**
     * Tests whether the actor's 158 wide span (offsetX plus or minus 79) overlaps shape model
     * placed at x plus halfRoadWidth, or mirrored when mirrored is set. Height y and shape height
     * [2] gate it first. The side values written to diagnostics are not read back.
     */
    private final boolean overlapsShape(final int[] diagnostics, final int model, final int x, final int y, final boolean mirrored) {
        // A missing model never overlaps, and nothing is written to diagnostics.
        if (GameConfig.modelBoxes[model] == null) {
            return false;
        }
        final short shapeHeight = GameConfig.modelBoxes[model][2];
        diagnostics[9] = GameConfig.modelBoxes[model][2];
        // Height 0 means unbounded. Otherwise the actor's 200 tall band must overlap from y to y
        // + shapeHeight.
        if (shapeHeight != 0 && (this.verticalOffset > shapeHeight + y || this.verticalOffset + 200 < y)) {
            return false;
        }
        int shapeLeft;
        int shapeRight;
        // A mirrored shape is reflected through the road's left edge, swapping its left and right
        // bounds.
        if (mirrored) {
            final int roadEdge = -GameConfig.halfRoadWidth;
            shapeLeft = -GameConfig.modelBoxes[model][1] - x + roadEdge;
            shapeRight = -GameConfig.modelBoxes[model][0] - x + roadEdge;
        }
        else {
            // For example, box [-50, 50] with x = -300 and halfRoadWidth 300 spans -50 to 50. An
            // actor at offsetX 0 spans -79 to 79, so the shape's left edge lies inside and they
            // overlap.
            final int roadEdge = GameConfig.halfRoadWidth;
            shapeLeft = GameConfig.modelBoxes[model][0] + x + roadEdge;
            shapeRight = GameConfig.modelBoxes[model][1] + x + roadEdge;
        }
        final short height = GameConfig.modelBoxes[model][2];
        diagnostics[6] = shapeLeft;
        diagnostics[7] = shapeRight;
        diagnostics[8] = height;
        // The actor is 158 units wide, centred on offsetX.
        final int actorLeft = this.offsetX - 79;
        final int actorRight = this.offsetX + 79;
        diagnostics[0] = (shapeRight - actorLeft);
        diagnostics[1] = (actorRight - shapeLeft);
        diagnostics[4] = (shapeRight + 79 + 3);
        diagnostics[5] = (shapeLeft - 79 - 3);
        // All comparisons are strict. A shape exactly matching the actor's span, -79 to 79, passes
        // none of the three tests and does not overlap.
        final boolean rightInside = shapeRight > actorLeft && shapeRight < actorRight;
        final boolean leftInside = shapeLeft > actorLeft && shapeLeft < actorRight;
        final boolean spansActor = actorLeft > shapeLeft && actorRight < shapeRight;
        diagnostics[2] = (rightInside ? 1 : 0);
        diagnostics[3] = (leftInside ? 1 : 0);
        // Overlap is a shape edge inside the actor, or the actor lying inside the shape.
        if (!rightInside && !leftInside && !spansActor) {
            return false;
        }
        return true;
    }

    /**
     * Projects the actor through the given row's linear segment. Returns false and leaves the
     * screen fields unchanged when the point is at or behind the camera (z <= 0).
     */
    final boolean projectToScreen(final int row) {
        // Each track value is interpolated from the row's base plus its delta times subColumn,
        // with 8 fractional bits and rounding.
        final int depthOffset = GameConfig.renderers[this.ringIndex].deltaY[row] * this.subColumn + 128 >> 8;
        final int depth = depthOffset + GameConfig.renderers[this.ringIndex].posY[row];
        if (depth <= 0) {
            return false;
        }
        final int xOffset = GameConfig.renderers[this.ringIndex].deltaX[row] * this.subColumn + 128 >> 8;
        // Perspective divide: lateral position over depth, times focalLength, measured from the
        // screen centre.
        final int screenX = GameConfig.screenCenterX + (xOffset + this.offsetX + GameConfig.renderers[this.ringIndex].posX[row]) * GameConfig.focalLength / depth;
        int height;
        // The player's height comes from the scroll value. Other actors take the track's
        // interpolated height.
        if (this.kind == 0) {
            height = -GameConfig.scrollY;
        }
        else {
            final int heightOffset = GameConfig.renderers[this.ringIndex].deltaZ[row] * this.subColumn + 128 >> 8;
            height = heightOffset + GameConfig.renderers[this.ringIndex].posZ[row];
        }
        int drawY;
        int screenY;
        // drawY is the ground point and screenY the raised sprite point. They match when the actor
        // is on the ground.
        if (this.verticalOffset == 0) {
            drawY = GameConfig.projectionCenterY - height * GameConfig.focalLength / depth;
            screenY = drawY;
        }
        else {
            drawY = GameConfig.projectionCenterY - height * GameConfig.focalLength / depth;
            final int raisedHeight = height + this.verticalOffset;
            screenY = GameConfig.projectionCenterY - raisedHeight * GameConfig.focalLength / depth;
        }
        // With the camera at the reference distance of 450, scaleDistance is 0 and so is the
        // scale.
        final int scaleDistance = 450 - GameConfig.cameraDistance;
        int scale = (scaleDistance << 8) / depth;
        this.screenX = screenX;
        this.screenY = screenY;
        this.groundScreenY = drawY;
        // The scale is capped at the base plus half the range before conversion.
        final int maxScale = RenderUtil.scaleBase + RenderUtil.scaleRange / 2;
        if (scale > maxScale) {
            scale = maxScale;
        }
        // Converts 8-bit fixed point to a rounded percentage. For example, 256 gives 100.
        this.scaleFactor = scale * 100 + 128 >> 8;
        this.visible = true;
        return true;
    }

    private boolean isGrounded() {
        return this.verticalOffset == 0;
    }

    /**
     * Signed distance from the given actor to this one along the track, counting laps. For
     * example, column 5 subColumn 100 against column 3 subColumn 300 on the same lap gives 2 * 512
     * - 200 = 824. It is positive when this actor is ahead.
     */
    private int trackDistanceTo(final Actor actor) {
        final int laps = this.wrapCount - actor.wrapCount;
        final int columns = this.column - actor.column;
        final int subColumns = this.subColumn - actor.subColumn;
        final int totalColumns = laps * GameConfig.columnCount + columns;
        // Each column is 512 units long, so the column count is shifted left by 9.
        return (totalColumns << 9) + subColumns;
    }

    private void resetClip() {
        RenderUtil.setClip(RenderUtil.graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, true);
    }

    /**
     * Creates an actor and inserts it into the given layer in ascending depth order, after any
     * equal depths. A layer of -1 leaves it unlinked.
     */
    private static Actor spawnActor(final int category, final int layer) {
        // Category is stored in both category and kind, so the dispatch branch and the player-only
        // physics stay tied to the same value.
        final Actor actor = new Actor();
        actor.category = category;
        // kind is taken straight from category. Only category 0 gets player-only behaviour.
        actor.kind = category;
        actor.depth = 0;
        // A new actor starts with layerIndex -1, so any layer from 0 up gets linked.
        if (layer > -1 && actor.layerIndex != layer) {
            actor.layerIndex = layer;
            actor.sortKey = actor.depth;
            Actor prev = null;
            Actor next;
            // Walks past every actor whose depth is at or below the new key, so an equal key goes
            // after its equals. For example, depths 0, 0, 5 with a new 0 put it before 5. depth
            // was just set to 0, so every new actor is keyed 0 here.
            for (next = Actor.layerHeads[layer]; next != null && (actor.sortKey >= next.depth || actor.sortKey == Integer.MIN_VALUE); next = next.nextInLayer) {
                prev = next;
            }
            actor.prevInLayer = prev;
            actor.nextInLayer = next;
            if (prev == null) {
                Actor.layerHeads[layer] = actor;
            }
            else {
                prev.nextInLayer = actor;
            }
            if (next != null) {
                next.prevInLayer = actor;
            }
            else {
                Actor.layerTails[layer] = actor;
            }
        }
        return actor;
    }

    static {
        // Three layers, all empty and with no skip bits set, before any actor is spawned.
        Actor.layerHeads = new Actor[3];
        Actor.layerTails = new Actor[3];
        Actor.layerFlags = new int[3];
        Actor.targetOffset = 0;
        Actor.forkSwitchPending = false;
        // Read once, from RenderUtil.screenHeight when the class is initialised.
        Actor.slideLimitY = RenderUtil.screenHeight - 30;
        Actor.bonusActive = false;
        Actor.comboCount = 0;
        // Ten entries, matching the highest diagnostics index (9) that overlapsShape writes.
        Actor.scratchBufferA = new int[10];
        Actor.scratchBufferB = new int[10];
    }
}
