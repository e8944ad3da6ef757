package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Interprets compiled instruction blocks as a sequence of
 * condition/action pairs. Each update cycle evaluates conditions
 * sequentially and dispatches matching actions. Supports
 * resumable scripts via instruction step flags and a forward
 * jump mechanism for conditional branching.
 */
public final class ScriptInterpreter
{
	/** Allows {@link #updateTouch} to run the script. */
	private static final int F_TOUCH_EVENT = 1;

	/** Set while instructions are being evaluated; guards against re-entry. */
	private static final int F_CONDITIONAL_WAITING = 2;

	/** Lets {@link #update} evaluate the script and advance its counter. */
	private static final int F_AUTO_UPDATE = 4;

	/** Step index of the first instruction. */
	static final int STEP_FIRST = 0;

	/** Bitmask of active boolean flags. */
	public int flags = 0;

	// Execution state

	/** Counter tested by counter conditions; advanced after each auto update. */
	public int counter;

	/** Current instruction pointer during execution. */
	public int pc = STEP_FIRST;

	/** Instruction index to resume from on next update. */
	public int resumeIndex;

	// Instruction data

	/** Condition type code per instruction. */
	public byte[] conditionTypes;

	/** Action type code per instruction. */
	public byte[] actionTypes;

	/** Condition parameter arrays per instruction. */
	public short[][] conditionArgs;

	/** Action parameter arrays per instruction. */
	public short[][] actionArgs;

	/** Per-instruction state: 0 idle, 1 running, 2 done. */
	public byte[] instructionStates;

	/** String pool referenced by string-based parameters. */
	public String[] strings;

	/** Arguments supplied by {@link #updateTouch} before evaluation. */
	public int[] touchArgs;

	/** Set by control action 3 and returned by {@link #step}. */
	private boolean yielded;

	/** Result of the last action dispatched while evaluating instructions. */
	private boolean touchConsumed;

	/** Sequence number of this script. */
	public int scriptId;

	/** Identifier matched by {@link #updateTouch}. */
	public int id;

	/** Whether a waiting instruction is resumed on the next update. */
	public boolean suspended;

	/** Whether script execution is halted. */
	public boolean halted;

	/** Global game reference for script dispatch. */
	public static GameScreen game;

	/** Returns whether {@code flag} is set in the flags field. */
	private boolean hasFlag(int flag)
	{
		return (flags & flag) != 0;
	}

	/** Sets {@code flag} in the flags field. */
	private void setFlag(int flag)
	{
		flags |= flag;
	}

	/** Clears {@code flag} from the flags field. */
	private void clearFlag(int flag)
	{
		flags &= ~flag;
	}

	/**
	 * Executes one frame of script logic. Resumes a suspended instruction
	 * or evaluates all instructions, and returns whether the frame was
	 * yielded back to the caller.
	 */
	private boolean step()
	{
		// Cleared on each step so that only control action 3 during this frame reports a yield to
		// the calling script's wait.
		yielded = false;
		if (suspended)
		{
			executeBlock();
		}
		else
		{
			evaluateAll();
			// The flag is checked after evaluation because actions can clear flag 4 during the
			// pass. In that case the counter does not advance.
			if (hasFlag(F_AUTO_UPDATE))
			{
				counter++;
			}
		}

		return yielded;
	}

	/**
	 * Resumes execution of a suspended instruction. If its action completes,
	 * marks it done and continues evaluating the following instructions in
	 * the same frame; otherwise it is retried on the next update.
	 */
	private void executeBlock()
	{
		// The flag blocks re-entry when an action makes this script step or evaluate itself while
		// it is already running. A nested call then does nothing.
		if (!hasFlag(F_CONDITIONAL_WAITING))
		{
			setFlag(F_CONDITIONAL_WAITING);
			pc = resumeIndex;
			boolean done = dispatchAction(actionTypes[pc], actionArgs[pc]);
			if (done)
			{
				// The resumed action finished. It is marked done so that a later dispatch in the
				// same pass does not start it again.
				instructionStates[resumeIndex] = 2;
				suspended = false;
				// Continue to subsequent instructions within the same frame
				for (pc = pc + 1; pc < conditionTypes.length; pc++)
				{
					if (checkCondition(conditionTypes[pc], conditionArgs[pc]))
					{
						touchConsumed = dispatchAction(actionTypes[pc], actionArgs[pc]);
						// suspended is set only by the waiting actions. An action that finished in
						// the same call is marked done and the scan continues.
						if (suspended)
						{
							// The action returned true without waiting, so there is nothing to
							// resume and the script is no longer suspended. touchConsumed is
							// cleared so it does not carry into the next instruction.
							if (touchConsumed)
							{
								instructionStates[pc] = 2;
								touchConsumed = false;
								suspended = false;
							}
							else
							{
								instructionStates[pc] = 1;
								resumeIndex = pc;
								// Pushing pc past the end ends the for loop at once; the increment
								// then adds one more, so the loop test fails and the instruction
								// at resumeIndex is retried on the next update. The 999 only has
								// to exceed any instruction count.
								pc += 999;
							}
						}
					}
				}
			}

			clearFlag(F_CONDITIONAL_WAITING);
		}
	}

	/**
	 * Single-pass instruction evaluation. Iterates all instructions in order,
	 * checking conditions and dispatching matching actions. An action that
	 * suspends the script without finishing becomes the instruction to
	 * resume, and evaluation stops.
	 */
	private void evaluateAll()
	{
		// Same re-entry guard as executeBlock. updateTouch and other scripts' actions can call
		// this while the same script is already evaluating.
		if (!hasFlag(F_CONDITIONAL_WAITING))
		{
			setFlag(F_CONDITIONAL_WAITING);
			final boolean wasSuspended = suspended;
			// Every pass starts from the first instruction. Only a suspended script resumes from
			// resumeIndex.
			for (pc = STEP_FIRST; pc < conditionTypes.length; pc++)
			{
				if (checkCondition(conditionTypes[pc], conditionArgs[pc]))
				{
					touchConsumed = dispatchAction(actionTypes[pc], actionArgs[pc]);
					if (suspended)
					{
						// A waiting action that finished at once has nothing to resume, so
						// suspended goes back to what it was before the pass. Its state is not set
						// to done here, unlike in executeBlock.
						if (touchConsumed)
						{
							touchConsumed = false;
							suspended = wasSuspended;
						}
						else
						{
							instructionStates[pc] = 1;
							resumeIndex = pc;
							// Stops evaluation at this waiting instruction. pc is pushed past
							// conditionTypes.length so the loop exits; resumeIndex keeps the index
							// for executeBlock.
							pc += 999;
						}
					}
				}
			}

			clearFlag(F_CONDITIONAL_WAITING);
		}
	}

	/** Condition type: evaluates the current counter value. */
	private static final int CTYPE_COUNTER = 1;
	/** Condition type: compares the game's current codes. */
	private static final int CTYPE_INPUT = 2;
	/** Condition type: checks a sprite definition. */
	private static final int CTYPE_SPRITE = 3;
	/** Condition type: checks a flag on another script. */
	private static final int CTYPE_FLAG = 4;
	/** Condition type: checks a boolean field on an anchor. */
	private static final int CTYPE_ANCHOR = 5;
	/** Condition type: checks the music player state. */
	private static final int CTYPE_MUSIC = 6;
	/** Condition type: compares a global register. */
	private static final int CTYPE_REGISTER = 7;
	/** Condition type: compares the touch argument values. */
	private static final int CTYPE_TOUCH_ARGS = 8;
	/** Condition type: checks a widget. */
	private static final int CTYPE_WIDGET = 9;
	/** Condition type: checks a meter. */
	private static final int CTYPE_METER = 10;
	/** Condition type: checks scene state and on-screen positions. */
	private static final int CTYPE_SCENE = 11;
	/** Condition type: checks an object's animation. */
	private static final int CTYPE_OBJECT_ANIMATION = 12;
	/** Condition type: checks an object's state. */
	private static final int CTYPE_OBJECT_STATE = 13;

	/**
	 * Evaluates one instruction's condition against current game state.
	 * Returns true if the condition is met and the action should be dispatched.
	 */
	private boolean checkCondition(int condType, short[] params)
	{
		switch (condType)
		{
			case 0:
				return true;
			case CTYPE_COUNTER:
				return compareCounter(params);
			case CTYPE_INPUT:
				return checkInput(params);
			case CTYPE_SPRITE:
				return checkSprite(params);
			case CTYPE_FLAG:
				return checkScriptFlag(params);
			case CTYPE_ANCHOR:
				return checkAnchor(params);
			case CTYPE_MUSIC:
				return checkMusicPlaying(params);
			case CTYPE_REGISTER:
				return compareRegister(params);
			case CTYPE_TOUCH_ARGS:
				return compareTouchArg(params);
			case CTYPE_WIDGET:
				return checkWidget(params);
			case CTYPE_METER:
				return checkMeter(params);
			case CTYPE_SCENE:
				return checkScene(params);
			case CTYPE_OBJECT_ANIMATION:
				return checkObjectAnimation(params);
			case CTYPE_OBJECT_STATE:
				return checkObjectState(params);
			default:
				// Unknown condition codes never match, so their actions do not run.
				return false;
		}
	}

	/**
	 * Dispatches an instruction's action based on its opcode. Returns
	 * true if execution continues to the next instruction, false if
	 * the action yields to the next frame.
	 */
	private boolean dispatchAction(int actionType, short[] params)
	{
		switch (actionType)
		{
			case 32:
				return alwaysPass();
			case 33:
				return alwaysPassAlt();
			case 34:
				return resetAndPass();
			case 35:
				return runScriptAction(params);
			case 36:
				return runAnchorAction(params);
			case 37:
				return runInputAction(params);
			case 38:
				return dispatchEffect(params);
			case 39:
				return runMusicAction(params);
			case 40:
				return setClipFrame(params);
			case 41:
				return runMeterAction(params);
			case 42:
				return setRegisters(params);
			case 43:
				return runWidgetAction(params);
			case 44:
				return runTextAction(params);
			case 45:
				return runResourceAction(params);
			case 46:
				return setConstants(params);
			case 47:
				return gc();
			case 48:
				return runCameraAction(params);
			case 49:
				return runActorAction(params);
			case 50:
				return runEffectAction(params);
			case 51:
				return runPathAction(params);
			case 52:
				return runMotionAction(params);
			case 53:
				return runGameAction(params);
			case 54:
				return createTiles(params);
			case 55:
				return runRecordAction(params);
			case 56:
				return runArrayAction(params);
			case 57:
				return runClampAction(params);
			case 58:
				return runConditionalAction(params);
			case 59:
				return runControlAction(params);
			case 60:
				return runSoundAction(params);
			default:
				// Unknown action codes finish at once and do nothing.
				return true;
		}
	}

	/**
	 * Runs one update: resumes a suspended instruction, or evaluates all
	 * instructions and advances the counter when auto-update is on.
	 */
	public final void update()
	{
		if (!halted)
		{
			// A suspended script only retries its waiting instruction. The auto-update flag and
			// counter are not involved until it finishes.
			if (suspended)
			{
				executeBlock();
				return;
			}

			if (hasFlag(F_AUTO_UPDATE))
			{
				evaluateAll();
				// Checked again because evaluateAll can run actions that clear flag 4, including
				// action 35 case 3 acting on this same script. Then the counter stays where it
				// was.
				if (hasFlag(F_AUTO_UPDATE))
				{
					counter++;
				}
			}
		}
	}

	/**
	 * Evaluates the script with three event arguments when touch events are
	 * enabled and {@code targetId} matches this script's id.
	 */
	public final void updateTouch(int targetId, int arg0, int arg1, int arg2)
	{
		// Only scripts with touch events enabled and a matching id respond. The arguments stay
		// stored for later compareTouchArg checks.
		if (hasFlag(F_TOUCH_EVENT) && targetId == id)
		{
			// Created on first use. compareTouchArg returns false while it is still null.
			if (touchArgs == null)
			{
				touchArgs = new int[3];
			}

			touchArgs[0] = arg0;
			touchArgs[1] = arg1;
			touchArgs[2] = arg2;
			evaluateAll();
		}
	}

	/** Condition code: compares the current counter against a threshold. */
	private static final int CCNT_GREATER = 1;
	private static final int CCNT_EQUAL = 2;
	private static final int CCNT_LESS = 3;
	private static final int CCNT_NOT_EQUAL = 4;
	private static final int CCNT_EQUAL_REG = 5;
	private static final int CCNT_NOT_EQUAL_REG = 6;

	/** Condition code: compares the game's current codes. */
	private static final int CINPUT_CODE_PAIRS = 1;
	private static final int CINPUT_KEY_DOWN = 2;
	private static final int CINPUT_ANY_ACTION = 3;
	private static final int CINPUT_COMBO = 4;
	private static final int CINPUT_CODE_LIST = 5;

	/** Condition code: sprite definition checks. */
	private static final int CSPRITE_LOOPED = 1;
	private static final int CSPRITE_LOOPED_REG = 2;
	private static final int CSPRITE_ACTION = 3;

	/** Condition code: flag checks on another script. */
	private static final int CFLAG_TOUCH_OFF = 1;
	private static final int CFLAG_AUTO_OFF = 2;

	/** Condition code: boolean field checks. */
	private static final int CANCHOR_ACTIVE = 1;
	private static final int CANCHOR_VISIBLE = 2;

	/** Condition code: comparisons against a literal value. */
	private static final int CSIGN_GREATER = 1;
	private static final int CSIGN_EQUAL = 2;
	private static final int CSIGN_LESS = 3;
	private static final int CSIGN_NOT_EQUAL = 4;

	/** Condition code: widget tests. */
	private static final int CWIDGET_ACTIVE = 1;
	private static final int CWIDGET_ACTIVE_REG = 2;
	private static final int CWIDGET_CHECKED = 3;
	private static final int CWIDGET_CHECKED_REG = 4;
	private static final int CWIDGET_STATE = 5;

	/** Condition code: meter tests. */
	private static final int CMETER_GREATER = 2;
	private static final int CMETER_EQUAL = 3;
	private static final int CMETER_LESS = 4;
	private static final int CMETER_NOT_EQUAL = 5;

	/** Condition code: scene checks. */
	private static final int CSCENE_ACTIVE = 1;
	private static final int CSCENE_ON_SCREEN = 3;
	private static final int CSCENE_ON_SCREEN_REG = 4;
	private static final int CSCENE_OBJECT_ON_SCREEN = 5;
	private static final int CSCENE_OBJECT_ON_SCREEN_REG = 6;

	/** Condition code: object animation checks. */
	private static final int CANIM_ACTION = 1;
	private static final int CANIM_LOOPED = 2;

	/** Condition code: object state relationship checks. */
	private static final int COBJ_NEAR_REG = 2;
	private static final int COBJ_MODE = 3;
	private static final int COBJ_ANIM = 4;
	private static final int COBJ_MIRROR = 5;
	private static final int COBJ_TOUCHING = 6;
	private static final int COBJ_IN_TILE = 7;
	private static final int COBJ_RENDER = 8;
	private static final int COBJ_BAR_VISIBLE = 9;
	private static final int COBJ_CONTROL_ENABLED = 10;

	/** Compares the counter against a literal or a global register. */
	private boolean compareCounter(short[] params)
	{
		switch (params[0])
		{
			case CCNT_GREATER:
				return counter > params[1];
			case CCNT_EQUAL:
				return counter == params[1];
			case CCNT_LESS:
				return counter < params[1];
			case CCNT_NOT_EQUAL:
				return counter != params[1];
			case CCNT_EQUAL_REG:
				return counter == Game.registers[params[1]];
			case CCNT_NOT_EQUAL_REG:
				return counter != Game.registers[params[1]];
			default:
				return false;
		}
	}

	/** Evaluates conditions on the game's current codes. */
	private static boolean checkInput(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CINPUT_CODE_PAIRS:
				for (int i = 1; i < params.length; i += 2)
				{
					// Each pair (code index, expected) must hold. A zero expected value means the
					// current code must differ from the entry. Any mismatch fails the whole check.
					actual = Game.getActionCode() != Game.bitMasks[params[i]];
					inverted = params[i + 1] == 0;
					// A value of 0 in the second parameter inverts the test, as in the other
					// checks that use inverted. An empty pair list returns true.
					if ((actual ^ inverted))
					{
						return false;
					}
				}
				return true;
			case CINPUT_KEY_DOWN:
				actual = Game.isKeyDown(params[1]);
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CINPUT_ANY_ACTION:
				actual = Game.getActionCode() != 0;
				inverted = params[1] == 0;
				return actual ^ inverted;
			case CINPUT_COMBO:
				actual = Game.getCombo() != 0;
				inverted = params[1] == 0;
				return actual ^ inverted;
			case CINPUT_CODE_LIST:
				for (int i = 2; i < params.length; i++)
				{
					// The first listed code equal to the current code decides the result.
					// params[1] nonzero means a match is required, and zero means a match is
					// forbidden.
					if (Game.getActionCode() == Game.bitMasks[params[i]])
					{
						if (params[1] != 0)
						{
							return true;
						}
						else
						{
							return false;
						}
					}
				}

				// No listed code matched. The result is the reverse of the match case.
				if (params[1] != 0)
				{
					return false;
				}
				else
				{
					return true;
				}

			default:
				return false;
		}
	}

	/** Evaluates properties of a sprite definition. */
	private static boolean checkSprite(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CSPRITE_LOOPED:
				// The pattern x ^ (p == 0) yields x when p is nonzero, and !x when p is 0.
				actual = ((SpriteDef) Game.sprites[params[1]]).loopCount > 0;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CSPRITE_LOOPED_REG:
				actual = ((SpriteDef) Game.sprites[Game.registers[params[1]]]).loopCount > 0;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CSPRITE_ACTION:
				actual = ((SpriteDef) Game.sprites[params[1]]).current == params[2];
				inverted = params[3] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/** Tests whether flag 1 or flag 4 is cleared on another script. */
	private static boolean checkScriptFlag(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CFLAG_TOUCH_OFF:
				// The result is true when flag 1 (touch events) is cleared on the target, unless
				// p[2] is 0, which inverts it.
				actual = !Game.frameTable[params[1]].hasFlag(F_TOUCH_EVENT);
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CFLAG_AUTO_OFF:
				// Tests flag 4 (auto update) on the target script.
				actual = !Game.frameTable[params[1]].hasFlag(F_AUTO_UPDATE);
				inverted = params[2] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/** Tests a boolean field on an anchor. */
	private static boolean checkAnchor(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CANCHOR_ACTIVE:
				actual = Game.anchors[params[1]].active;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CANCHOR_VISIBLE:
				actual = Game.anchors[params[1]].visible;
				inverted = params[2] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/** Tests the state of the music player. */
	private static boolean checkMusicPlaying(short[] params)
	{
		boolean actual = Game.player.isPlaying();
		boolean inverted = params[0] == 0;
		return actual ^ inverted;
	}

	/** Compares a global register against a literal value. */
	private static boolean compareRegister(short[] params)
	{
		switch (params[0])
		{
			case CSIGN_GREATER:
				return Game.registers[params[1]] > params[2];
			case CSIGN_EQUAL:
				return Game.registers[params[1]] == params[2];
			case CSIGN_LESS:
				return Game.registers[params[1]] < params[2];
			case CSIGN_NOT_EQUAL:
				return Game.registers[params[1]] != params[2];
			default:
				return false;
		}
	}

	/**
	 * Compares a touch argument (0, 1, or 2) against a literal value.
	 * Returns false until {@link #updateTouch} has supplied arguments.
	 */
	private boolean compareTouchArg(short[] params)
	{
		if (touchArgs == null)
		{
			return false;
		}
		else
		{
			switch (params[0])
			{
				case CSIGN_GREATER:
					return touchArgs[params[1]] > params[2];
				case CSIGN_EQUAL:
					return touchArgs[params[1]] == params[2];
				case CSIGN_LESS:
					return touchArgs[params[1]] < params[2];
				case CSIGN_NOT_EQUAL:
					return touchArgs[params[1]] != params[2];
				default:
					return false;
			}
		}
	}

	/** Evaluates flags and state of a widget. */
	private static boolean checkWidget(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CWIDGET_ACTIVE:
				actual = ((Widget) Game.widgets[params[1]]).active;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CWIDGET_ACTIVE_REG:
				actual = ((Widget) Game.widgets[Game.registers[params[1]]]).active;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CWIDGET_CHECKED:
				actual = ((Widget) Game.widgets[params[1]]).checked;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CWIDGET_CHECKED_REG:
				actual = ((Widget) Game.widgets[Game.registers[params[1]]]).checked;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CWIDGET_STATE:
				actual = ((Widget) Game.widgets[params[1]]).state == params[2];
				inverted = params[3] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/** Tests the current value of a meter against its maximum or a target value. */
	private static boolean checkMeter(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case 1:
				actual = ((Meter) Game.meters[params[1]]).current == ((Meter) Game.meters[params[1]]).max;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CMETER_GREATER:
				return ((Meter) Game.meters[params[1]]).current > params[2];
			case CMETER_EQUAL:
				return ((Meter) Game.meters[params[1]]).current == params[2];
			case CMETER_LESS:
				return ((Meter) Game.meters[params[1]]).current < params[2];
			case CMETER_NOT_EQUAL:
				return ((Meter) Game.meters[params[1]]).current != params[2];
			default:
				return false;
		}
	}

	/** Tests the scene flag or whether a position is on screen. */
	private static boolean checkScene(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CSCENE_ACTIVE:
				actual = Scene.active;
				inverted = params[1] == 0;
				return actual ^ inverted;
			// Subcode 2 never matches.
			case 2:
				return false;
			case CSCENE_ON_SCREEN:
				actual = Scene.isOnScreen(params[1], params[2]);
				inverted = params[3] == 0;
				return actual ^ inverted;
			case CSCENE_ON_SCREEN_REG:
				actual = Scene.isOnScreen(Game.registers[params[1]], Game.registers[params[2]]);
				inverted = params[3] == 0;
				return actual ^ inverted;
			case CSCENE_OBJECT_ON_SCREEN:
				actual = Scene.isOnScreen(Game.objects[params[1]].x, Game.objects[params[1]].y);
				inverted = params[2] == 0;
				return actual ^ inverted;
			case CSCENE_OBJECT_ON_SCREEN_REG:
				actual = Scene.isOnScreen(Game.objects[Game.registers[params[1]]].x,
						Game.objects[Game.registers[params[1]]].y);
				inverted = params[2] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/** Tests the animation of a scene object. */
	private static boolean checkObjectAnimation(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			case CANIM_ACTION:
				actual = Game.objects[params[1]].sprite.current == params[2];
				inverted = params[3] == 0;
				return actual ^ inverted;
			case CANIM_LOOPED:
				actual = Game.objects[params[1]].sprite.loopCount > 0;
				inverted = params[2] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/**
	 * Tests state relationships between a scene object and other objects,
	 * field values, or scene properties.
	 */
	private static boolean checkObjectState(short[] params)
	{
		boolean actual = false;
		boolean inverted = false;
		switch (params[0])
		{
			// Subcode 1 uses literal object index and coordinates. Subcode 2 reads all three from
			// registers.
			case 1:
				actual = Game.objects[params[1]].isNear(params[2], params[3]);
				inverted = params[4] == 0;
				return actual ^ inverted;
			case COBJ_NEAR_REG:
				actual = Game.objects[Game.registers[params[1]]].isNear(Game.registers[params[2]],
						Game.registers[params[3]]);
				inverted = params[4] == 0;
				return actual ^ inverted;
			case COBJ_MODE:
				actual = ((Actor) Game.objects[params[1]]).mode == params[2];
				inverted = params[3] == 0;
				return actual ^ inverted;
			case COBJ_ANIM:
				actual = ((Actor) Game.objects[params[1]]).sprite.current == params[2];
				inverted = params[3] == 0;
				return actual ^ inverted;
			case COBJ_MIRROR:
				actual = Game.objects[params[1]].mirrored;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case COBJ_TOUCHING:
				actual = ((Actor) Game.objects[params[1]]).isTouching(Game.objects[params[2]]);
				inverted = params[3] == 0;
				return actual ^ inverted;
			case COBJ_IN_TILE:
				actual = ((Actor) Game.objects[params[1]]).isInside(Game.tiles[params[2]]);
				inverted = params[3] == 0;
				return actual ^ inverted;
			case COBJ_RENDER:
				actual = ((Actor) Game.objects[params[1]]).rendered;
				inverted = params[2] == 0;
				return actual ^ inverted;
			case COBJ_BAR_VISIBLE:
				actual = Game.barVisible;
				inverted = params[1] == 0;
				return actual ^ inverted;
			case COBJ_CONTROL_ENABLED:
				actual = Game.controlEnabled;
				inverted = params[1] == 0;
				return actual ^ inverted;
			default:
				return false;
		}
	}

	/**
	 * Actions that can wait across frames. Marks the script suspended; an
	 * instruction already marked done passes immediately. Returns true when
	 * the wait is over.
	 */
	private boolean runConditionalAction(short[] parts)
	{
		// In executeBlock the resumed instruction is dispatched again with state 1, so this check
		// only passes for instructions already marked done. One example is an instruction nested
		// in a type-8 block.
		if (instructionStates[pc] == 2)
		{
			return true;
		}
		else
		{
			// Set before the wait starts so that the caller records this instruction for
			// resumption if the action returns false.
			suspended = true;
			switch (parts[0])
			{
				case 1:
					// Runs one step of the other script. The wait ends only when that script
					// executes control action 3 in this step.
					if (Game.frameTable[parts[1]].step())
					{
						return true;
					}
					else
					{
						return false;
					}
				case 2:
					if (Game.controlEnabled)
					{
						Actor actor = (Actor) Game.objects[parts[1]];
						boolean arrived = false;
						// moveToward is only attempted while the actor is not busy. A busy actor
						// leaves arrived false, so the wait continues.
						if (!actor.busy)
						{
							actor.playAnimation(parts[5]);
							arrived = ((Actor) Game.objects[parts[1]]).moveToward(parts[2], parts[3], parts[4] == 0);
						}

						// On arrival the final animation and facing are applied once, and the wait
						// ends.
						if (arrived)
						{
							actor.playAnimation(parts[6]);
							actor.setFacing(parts[7]);
							return true;
						}
					}

					return false;
				case 3:
					if (Scene.scrollTo(parts[3], parts[1], parts[2]))
					{
						return true;
					}
					else
					{
						return false;
					}
				case 4:
					if (Scene.follow(parts[2], Game.objects[parts[1]]))
					{
						return true;
					}
					else
					{
						return false;
					}
				case 5:
				{
					Actor actor = (Actor) Game.objects[parts[1]];
					// The animation is restarted only if it is not already playing, so resuming
					// each frame does not reset it.
					if (!actor.isPlaying(parts[2]))
					{
						actor.playAnimation(parts[2]);
					}

					if (actor.sprite.loopCount > 0)
					{
						actor.playAnimation(parts[3]);
						return true;
					}

					return false;
				}
				case 6:
					// State 0 means this is the first dispatch of the instruction. The widget text
					// and registers are written only then, not on each frame it is resumed.
					if (instructionStates[pc] == 0)
					{
						((Widget) Game.widgets[parts[2]]).setText(strings[parts[8]]);
						Game.registers[parts[3]] = parts[4];
						Game.registers[parts[3] + 1] = parts[5];
						Game.registers[parts[3] + 2] = parts[6];
						Game.registers[parts[3] + 3] = parts[7];
					}

					return Game.frameTable[parts[1]].step();
				case 7:
					// On the first dispatch the register is reset and the instruction waits. Later
					// frames count it up until it reaches parts[2], which gives a wait of about
					// parts[2] frames.
					if (instructionStates[pc] == 0)
					{
						Game.registers[parts[1]] = 0;
						return false;
					}
					else if (Game.registers[parts[1]] < parts[2])
					{
						int slot = parts[1];
						Game.registers[slot]++;
						return false;
					}
					else
					{
						return true;
					}
				case 8:
					if (instructionStates[pc] == 0)
					{
						// The first dispatch only records the block as running, through the
						// caller's state 1. The nested instructions start on the next frame.
						return false;
					}
					else
					{
						// Run the next parts[1] instructions; skip past them once all are done.
						// While a nested action runs, pc is its own index, so a nested wait reads
						// its own state.
						final int block = this.pc;
						boolean allDone = true;
						for (int i = 1; i <= parts[1]; ++i)
						{
							// Nested instructions follow this one directly: indices pc+1 to
							// pc+parts[1]. Their states are tracked separately, so each is started
							// once and then only resumed until it is done.
							final byte b = instructionStates[this.pc + i];
							if (b == 0)
							{
								allDone = false;
								// An idle nested instruction whose condition fails stays idle and
								// is tested again on the next frame. allDone is already false, so
								// the block keeps waiting.
								if (!this.checkCondition(conditionTypes[this.pc + i], conditionArgs[this.pc + i]))
								{
									continue;
								}
								this.pc = block + i;
								final boolean done = dispatchAction(actionTypes[this.pc], actionArgs[this.pc]);
								this.pc = block;
								if (!done)
								{
									instructionStates[this.pc + i] = 1;
								}
								else
								{
									instructionStates[this.pc + i] = 2;
								}
							}
							else if (b == 1)
							{
								allDone = false;
								this.pc = block + i;
								final boolean done = dispatchAction(actionTypes[this.pc], actionArgs[this.pc]);
								this.pc = block;
								if (!done)
								{
									continue;
								}
								instructionStates[this.pc + i] = 2;
							}
						}
						if (allDone)
						{
							// Once every nested instruction is done, pc moves past the block so
							// the caller's loop continues after it. With a block of 3 at pc = 10,
							// pc becomes 13 and the next instruction is 14.
							this.pc += parts[1];
							return allDone;
						}
						return allDone;
					}
				default:
					return false;
			}
		}
	}

	/** Halts the script and resets its instruction states, or yields and resumes it. */
	private boolean runControlAction(final short[] params)
	{
		switch (params[0])
		{
			case 2:
				// Halting also clears every instruction state, so a later restart replays all the
				// waiting instructions from idle.
				halted = true;
				for (int i = 0; i < instructionStates.length; i++)
				{
					instructionStates[i] = 0;
				}
				return true;
			case 3:
				// The yield makes a waiting caller's step() return true. It also clears halted.
				yielded = true;
				halted = false;
				return true;
			default:
				return false;
		}
	}

	/** Default branch: condition matches, continue to action. */
	private static boolean alwaysPass()
	{
		return true;
	}

	/** Action that does nothing and proceeds. */
	private static boolean alwaysPassAlt()
	{
		return true;
	}

	/** Resets game state and returns true to proceed. */
	private static boolean resetAndPass()
	{
		Game.resetState();
		return true;
	}

	/** Controls other scripts and jumps within this one. */
	private boolean runScriptAction(short[] parts)
	{
		switch (parts[0])
		{
			// Set the target script's counter if given, then evaluate it.
			case 1:
				// The counter is optional. When only a script index is given, the target keeps its
				// counter.
				if (parts.length > 2)
				{
					Game.frameTable[parts[1]].counter = parts[2];
				}
				Game.frameTable[parts[1]].evaluateAll();
				break;
			// Store literal values into registers, then evaluate the
			// target script.
			case 2:
				if (parts.length > 2)
				{
					// Parameters after the script index come in (register, value) pairs.
					for (int i = 2; i < parts.length; i += 2)
					{
						Game.registers[parts[i]] = parts[i + 1];
					}
				}

				Game.frameTable[parts[1]].evaluateAll();
				break;
			// Enable (nonzero) or disable flag 4 on each script;
			// disabling also resets its counter.
			case 3:
				for (int i = 1; i < parts.length; i += 2)
				{
					// Clearing flag 4 also zeroes the counter, so re-enabling the script starts
					// its counter-based conditions from 0.
					if (parts[i + 1] == 0)
					{
						Game.frameTable[parts[i]].clearFlag(F_AUTO_UPDATE);
						Game.frameTable[parts[i]].counter = 0;
					}
					else
					{
						Game.frameTable[parts[i]].setFlag(F_AUTO_UPDATE);
					}
				}

				break;
			// Enable or disable flag 1 on each script.
			case 4:
				for (int i = 1; i < parts.length; i += 2)
				{
					if (parts[i + 1] == 0)
					{
						Game.frameTable[parts[i]].clearFlag(F_TOUCH_EVENT);
					}
					else
					{
						Game.frameTable[parts[i]].setFlag(F_TOUCH_EVENT);
					}
				}

				break;
			// Jump to instruction parts[1]; the loop increment lands on it.
			case 5:
				// Subtract one because the caller's for loop increments pc after this action
				// returns. With parts[1] = 4, pc becomes 3 and the next instruction checked is 4.
				pc = parts[1] - 1;
				return true;
			// Set the counter of each script.
			case 6:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.frameTable[parts[i]].counter = parts[i + 1];
				}

				break;
			// Jump forward by parts[1] instructions.
			case 7:
				// Skips the next parts[1] instructions in the current pass. From pc = 2 with
				// parts[1] = 3, pc becomes 5 and the loop increment moves to 6, so 3, 4 and 5 are
				// skipped.
				pc += parts[1];
				break;
			// Set a script's counter and enable or disable its flag 4.
			case 8:
				Game.frameTable[parts[1]].counter = parts[2];
				if (parts[3] == 0)
				{
					Game.frameTable[parts[1]].clearFlag(F_AUTO_UPDATE);
				}
				else
				{
					Game.frameTable[parts[1]].setFlag(F_AUTO_UPDATE);
				}
				break;
			// Same as case 8 for a register-referenced script.
			case 9:
				Game.frameTable[Game.registers[parts[1]]].counter = parts[2];
				if (parts[3] == 0)
				{
					Game.frameTable[Game.registers[parts[1]]].clearFlag(F_AUTO_UPDATE);
				}
				else
				{
					Game.frameTable[Game.registers[parts[1]]].setFlag(F_AUTO_UPDATE);
				}
				break;
			case 10:
				break;
			// Clear input once, then toggle flag 4 on each script as in case 3.
			case 11:
				Game.clearKeyMask();
				for (int i = 1; i < parts.length; i += 2)
				{
					if (parts[i + 1] == 0)
					{
						Game.frameTable[parts[i]].clearFlag(F_AUTO_UPDATE);
						Game.frameTable[parts[i]].counter = 0;
					}
					else
					{
						Game.frameTable[parts[i]].setFlag(F_AUTO_UPDATE);
					}
				}

				break;
			// Set a widget's text, then evaluate the target script.
			case 12:
				((Widget) Game.widgets[parts[2]]).setText(strings[parts[3]]);
				Game.frameTable[parts[1]].evaluateAll();
				break;
			// Set a widget's text and four registers, then reset the
			// target script's counter and evaluate it.
			case 13:
				((Widget) Game.widgets[parts[2]]).setText(strings[parts[8]]);
				Game.registers[parts[3]] = parts[4];
				Game.registers[parts[3] + 1] = parts[5];
				Game.registers[parts[3] + 2] = parts[6];
				Game.registers[parts[3] + 3] = parts[7];
				Game.frameTable[parts[1]].counter = 0;
				Game.frameTable[parts[1]].evaluateAll();
				break;
			default:
				break;
		}

		return true;
	}

	/** Shows and hides anchors and starts the animations of sprite definitions. */
	private static boolean runAnchorAction(short[] parts)
	{
		switch (parts[0])
		{
			// Set the active and visible state of each anchor.
			// Argument 0 clears it, any other value sets it.
			case 1:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.anchors[parts[i]].setVisible(!(parts[i + 1] == 0));
				}

				return true;
			// Set the active and visible state through a register-referenced anchor.
			case 2:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.anchors[Game.registers[parts[i]]].setVisible(!(parts[i + 1] == 0));
				}

				return true;
			// Set the active field directly on each anchor.
			case 3:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.anchors[parts[i]].active = parts[i + 1] != 0;
				}

				return true;
			// Set the active field through a register-referenced anchor.
			case 4:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.anchors[Game.registers[parts[i]]].active = parts[i + 1] != 0;
				}

				return true;
			// Set the visible field on each anchor.
			case 5:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.anchors[parts[i]].visible = parts[i + 1] != 0;
				}

				return true;
			// Play a literal animation on each sprite definition.
			case 6:
				for (int i = 1; i < parts.length; i += 2)
				{
					((SpriteDef) Game.sprites[parts[i]]).setAction(parts[i + 1], true);
				}

				return true;
			// Play an animation taken from a register.
			case 7:
				for (int i = 1; i < parts.length; i += 2)
				{
					((SpriteDef) Game.sprites[parts[i]]).setAction(Game.registers[parts[i + 1]], true);
				}

				return true;
			// Both the sprite definition and the animation come from registers.
			case 8:
				for (int i = 1; i < parts.length; i += 2)
				{
					((SpriteDef) Game.sprites[Game.registers[parts[i]]]).setAction(Game.registers[parts[i + 1]], false);
				}

				return true;
			default:
				break;
		}

		return true;
	}

	/** Clears or restores input. */
	private static boolean runInputAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				Game.clearKeyMask();
				break;
			case 2:
				Game.resetInput();
				break;
			default:
				break;
		}

		return true;
	}

	/** Dispatches a display effect with optional modifier arguments. */
	private static boolean dispatchEffect(short[] parts)
	{
		// Modifiers are read only when more than one parameter exists. Once they are read, all
		// three must be present.
		Game.startEffect(
				(byte) parts[0],
				parts.length > 1 ? parts[1] : 0,
				parts.length > 1 ? parts[2] : 0,
				parts.length > 1 ? parts[3] : 0);
		return true;
	}

	/** Controls music playback: start, stop, volume and resources. */
	private static boolean runMusicAction(short[] parts)
	{
		switch (parts[0])
		{
			// Stop when parts[1] is zero, otherwise start.
			case 1:
				if (parts[1] == 0)
				{
					Game.player.stopAndSync();
				}
				else
				{
					Game.player.start();
				}
				break;
			// Set the volume to the given level.
			case 2:
				Game.player.setVolume(parts[1]);
				break;
			// Play the resource named by parts[1].
			case 3:
				// The resource path is the number itself, for example "/12" for parts[1] = 12.
				Game.player.play("/" + parts[1]);
				break;
			// Create a new player from parts[2] and play resource parts[1].
			case 4:
				Game.player = new MidiPlayer(parts[2]);
				Game.player.play("/" + parts[1]);
				break;
			// Close the player.
			case 5:
				Game.player.close();
				break;
			// Set the volume from a register.
			case 6:
				Game.player.setVolume(Game.registers[parts[1]]);
				break;
			default:
				break;
		}

		return true;
	}

	/** Sets a clip's frame from a literal or a register. */
	private static boolean setClipFrame(short[] parts)
	{
		switch (parts[0])
		{
			// Set the frame directly from a literal value.
			case 1:
				((Clip) Game.clips[parts[1]]).setFrame(parts[2]);
				break;
			// Set the frame from a register.
			case 2:
				((Clip) Game.clips[parts[1]]).setFrame(Game.registers[parts[2]]);
				break;
			default:
				break;
		}

		return true;
	}

	/** Updates a meter's values. */
	private static boolean runMeterAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				((Meter) Game.meters[parts[1]]).setCurrent(parts[2]);
				break;
			case 2:
				((Meter) Game.meters[parts[1]]).setMax(parts[2]);
				break;
			case 3:
				((Meter) Game.meters[parts[1]]).addCurrent(parts[2]);
				break;
			case 4:
				((Meter) Game.meters[parts[1]]).addMax(parts[2]);
				break;
			case 5:
				((Meter) Game.meters[parts[1]]).setCurrent(Game.registers[parts[2]]);
				break;
			case 6:
				((Meter) Game.meters[parts[1]]).addCurrent(Game.registers[parts[2]]);
				break;
			default:
				break;
		}

		return true;
	}

	/** Sets or modifies registers by operation type. */
	private static boolean setRegisters(short[] parts)
	{
		switch (parts[0])
		{
			// Direct assignment: register = value
			case 1:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.registers[parts[i]] = parts[i + 1];
				}

				return true;
			// Copy assignment: register = register
			case 2:
				Game.registers[parts[1]] = Game.registers[parts[2]];
				return true;
			// Additive: register += value
			case 3:
				for (int i = 1; i < parts.length; i += 2)
				{
					int register = parts[i];
					Game.registers[register] += parts[i + 1];
				}

				return true;
			// Multiplicative: register *= value
			case 4:
				for (int i = 1; i < parts.length; i += 2)
				{
					int register = parts[i];
					Game.registers[register] *= parts[i + 1];
				}

				return true;
			// Division: register /= value
			case 5:
				for (int i = 1; i < parts.length; i += 2)
				{
					int register = parts[i];
					// A zero divisor throws ArithmeticException for integer division.
					Game.registers[register] /= parts[i + 1];
				}

				return true;
			// No-op
			case 6:
				break;
			// Range fill: set a contiguous range of registers to a value
			case 7:
				int index = parts[1];
				int count = parts[2];
				int value = parts[3];

				// Fills count registers starting at index. With index 10, count 3 and value 7,
				// registers 10, 11 and 12 are set to 7.
				for (int i = 0; i < count; i++)
				{
					Game.registers[index] = value;
					index++;
				}

				return true;
			// Copy the listed literals into consecutive registers from parts[1]
			case 8:
				int ri = 2;

				// Literals from parts[2] onward go into consecutive registers. With parts = {8,
				// 20, 5, 6}, register 20 becomes 5 and register 21 becomes 6.
				for (int ci = parts[1]; ri < parts.length; ri++)
				{
					Game.registers[ci++] = parts[ri];
				}

				return true;
			// No-op
			case 9:
			case 10:
			default:
				break;
		}

		return true;
	}

	/** Operates widgets: bind, enable, disable, set text. */
	private boolean runWidgetAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				((Widget) Game.widgets[parts[1]]).bind();
				break;
			case 2:
				((Widget) Game.widgets[Game.registers[parts[1]]]).bind();
				break;
			case 3:
				((Widget) Game.widgets[parts[1]]).unbind();
				break;
			case 4:
				((Widget) Game.widgets[Game.registers[parts[1]]]).unbind();
				break;
			case 5:
				((Widget) Game.widgets[parts[1]]).disable();
				break;
			case 6:
				((Widget) Game.widgets[Game.registers[parts[1]]]).disable();
				break;
			case 7:
				((Widget) Game.widgets[parts[1]]).enable();
				break;
			case 8:
				((Widget) Game.widgets[Game.registers[parts[1]]]).enable();
				break;
			case 9:
				((Widget) Game.widgets[parts[1]]).setText(strings[parts[2]]);
				break;
			case 10:
				((Widget) Game.widgets[parts[1]]).setText(Game.strings[parts[2]]);
				break;
			case 11:
				((Widget) Game.widgets[Game.registers[parts[1]]]).setText(strings[parts[2]]);
				break;
			case 12:
				((Widget) Game.widgets[parts[1]]).setText(Game.strings[Game.registers[parts[2]]]);
				break;
			case 13:
				((Widget) Game.widgets[Game.registers[parts[1]]]).setText(Game.strings[Game.registers[parts[2]]]);
				break;
			case 14:
				((Widget) Game.widgets[parts[1]]).alignY();
				break;
			case 15:
				((Widget) Game.widgets[Game.registers[parts[1]]]).alignY();
				break;
			case 16:
				((Widget) Game.widgets[parts[1]]).reset();
				break;
			default:
				break;
		}

		return true;
	}

	/** Sets the text of a marquee. */
	private boolean runTextAction(short[] parts)
	{
		((MarqueeText) Game.texts[parts[0]]).setText(strings[parts[1]]);
		return true;
	}

	/** Loads or unloads resources and controls scene lifecycle. */
	private static boolean runResourceAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				switch (parts[1])
				{
					// Load: decode and cache listed image resources
					case 1:
						try
						{
							for (int i = 2; i < parts.length; i++)
							{
								// An already cached image is not decoded again.
								if (Game.images[parts[i]] == null)
								{
									Game.images[parts[i]] = Image.createImage("/" + parts[i]);
								}
							}
							return true;
						}
						catch (NumberFormatException | IOException e)
						{
							e.printStackTrace();
						}
						return true;
					// Unload: release listed image resources
					case 2:
						for (int i = 2; i < parts.length; i++)
						{
							Game.images[parts[i]] = null;
						}

						return true;
					default:
						return true;
				}
			case 2:
				short dec = parts[2];
				switch (parts[1])
				{
					// Add each listed id to the group
					case 1:
						for (int i = 3; i < parts.length; i++)
						{
							Game.requestLoad(dec, parts[i]);
						}

						break;
					// Remove each listed id from the group
					case 2:
						for (int i = 3; i < parts.length; i++)
						{
							Game.requestUnload(dec, parts[i]);
						}

						break;
					default:
						break;
				}

				return true;
			case 3:
				switch (parts[1])
				{
					// Set flags on listed sprite definitions
					case 1:
						for (int i = 3; i < parts.length; i++)
						{
							((SpriteDef) Game.sprites[parts[i]]).setFlags(parts[2]);
						}

						return true;
					// Clear flags on listed sprite definitions
					case 2:
						for (int i = 3; i < parts.length; i++)
						{
							((SpriteDef) Game.sprites[parts[i]]).clearFlags(parts[2]);
						}

						return true;
					default:
						return true;
				}

			case 4:
				switch (parts[1])
				{
					// Show meters
					case 1:
						for (int i = 2; i < parts.length; i++)
						{
							((Meter) Game.meters[parts[i]]).show();
						}

						return true;
					// Hide meters
					case 2:
						for (int i = 2; i < parts.length; i++)
						{
							((Meter) Game.meters[parts[i]]).hide();
						}

						return true;
					default:
						return true;
				}

			case 5:
				switch (parts[1])
				{
					// Show clips
					case 1:
						for (int i = 2; i < parts.length; i++)
						{
							((Clip) Game.clips[parts[i]]).show();
						}

						return true;
					// Hide clips
					case 2:
						for (int i = 2; i < parts.length; i++)
						{
							((Clip) Game.clips[parts[i]]).hide();
						}

						return true;
					default:
						return true;
				}

			case 6:
				switch (parts[1])
				{
					case 1:
						Game.flipScreen();
						break;
					case 2:
						Game.rotateScreen();
						break;
					case 3:
						Game.resetScreen();
						break;
					default:
						break;
				}

				return true;
			case 7:
				switch (parts[1])
				{
					// Load: if different, free the old background
					// and load the new one from its resource id
					case 1:
						// Reloading the current background does nothing. Id 0 means no background
						// is loaded, so there is nothing to free.
						if (parts[2] != Scene.backgroundId)
						{
							if (Scene.backgroundId != 0)
							{
								Game.images[Scene.backgroundId] = null;
							}

							if (Game.images[parts[2]] == null)
							{
								try
								{
									Game.images[parts[2]] = Image.createImage("/" + parts[2]);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}
							}

							Scene.setBackground(parts[2]);
						}

						return true;
					// Unload: free the current background image
					case 2:
						if (Scene.backgroundId != 0)
						{
							Game.images[Scene.backgroundId] = null;
							Scene.backgroundId = 0;
						}

						return true;
					case 3:
						Scene.prepare();
						Game.stage.select(parts[2]);
						return true;
					case 4:
						Scene.refresh();
						return true;
					case 5:
						Scene.update();
						return true;
					case 6:
						Scene.clear();
						return true;
					default:
						return true;
				}
			case 8:
				switch (parts[1])
				{
					case 1:
						game.loadScripts("/" + parts[2], false);
						return true;
					case 2:
						game.loadScripts("/" + Game.registers[parts[2]], false);
						return true;
					case 3:
						Game.restart();
						return true;
					default:
						return true;
				}

			default:
				return true;
		}
	}

	/** Assigns predefined constant values to global variables. */
	private static boolean setConstants(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				Game.registers[parts[1]] = 19;
				break;
			case 2:
				Game.registers[parts[1]] = 21;
				break;
			default:
				break;
		}

		return true;
	}

	/** Requests garbage collection to reclaim unused memory. */
	private static boolean gc()
	{
		System.gc();
		return true;
	}

	/** Controls the scene: its flag, scrolling, following, centering and the focused actor. */
	private static boolean runCameraAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				Scene.active = parts[1] != 0;
				break;
			case 4:
				Scene.scrollTo(parts[1], parts[2], parts[3]);
				break;
			case 5:
				Scene.scrollTo(Game.registers[parts[1]], Game.registers[parts[2]], Game.registers[parts[3]]);
				break;
			case 6:
				Scene.follow(parts[1], Game.objects[parts[2]]);
				break;
			case 7:
				Scene.follow(Game.registers[parts[1]], Game.objects[Game.registers[parts[2]]]);
				break;
			case 8:
				Scene.centerOn(parts[1], parts[2]);
				break;
			case 9:
				Scene.centerOn(Game.registers[parts[1]], Game.registers[parts[2]]);
				break;
			case 10:
				Scene.centerOn(Game.objects[parts[1]].x, Game.objects[parts[1]].y);
				break;
			case 11:
				if (Scene.focused != null)
				{
					Scene.focused.hasFocus = false;
					Scene.focused = null;
				}

				// The previous focus is cleared first, so only one actor has hasFocus set.
				Scene.focused = (Actor) Game.objects[parts[1]];
				Scene.focused.hasFocus = true;
				break;
			case 12:
				// Falls through to default, so it only clears the focus.
				if (Scene.focused != null)
				{
					Scene.focused.hasFocus = false;
					Scene.focused = null;
				}
			default:
				break;
			case 14:
				Scene.setBounds(parts[1], parts[2], parts[3], parts[4]);
		}

		return true;

	}

	/** Moves, animates and configures actors. */
	private boolean runActorAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				game.placeActor(parts);
				break;
			case 2:
				game.startNamedTask(strings, parts);
				break;
			case 3:
				Game.objects[parts[1]].move(parts[2], parts[3]);
				break;
			case 4:
				((Actor) Game.objects[Game.registers[parts[1]]]).move(Game.registers[parts[2]], Game.registers[parts[3]]);
				break;
			case 5:
				((Actor) Game.objects[parts[1]]).setFacing(parts[2]);
				break;
			case 6:
				((Actor) Game.objects[Game.registers[parts[1]]]).setFacing(Game.registers[parts[2]]);
				break;
			case 7:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).playAnimation(parts[i + 1]);
				}
				break;
			case 8:
				((Actor) Game.objects[Game.registers[parts[1]]]).playAnimation(Game.registers[parts[2]]);
				break;
			case 9:
				((Actor) Game.objects[parts[1]]).moveToward(parts[2], parts[3], parts[4] == 0);
				break;
			case 10:
				((Actor) Game.objects[Game.registers[parts[1]]]).moveToward(Game.registers[parts[2]],
						Game.registers[parts[3]], Game.registers[parts[4]] == 0);
				break;
			case 11:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).visible = parts[i + 1] != 0;
				}
				break;
			// Zero makes the actor visible, the reverse of case 11.
			case 12:
				((Actor) Game.objects[Game.registers[parts[1]]]).visible = parts[2] == 0;
				break;
			case 13:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).setRangeStart(parts[i + 1]);
				}
				break;
			case 14:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).setRangeEnd(parts[i + 1]);
				}
				break;
			case 15:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).gravityEnabled = parts[i + 1] != 0;
				}
				break;
			case 16:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).setSpeed(parts[i + 1]);
				}
				break;
			case 17:
				((Actor) Game.objects[Game.registers[parts[1]]]).setSpeed(Game.registers[parts[2]]);
				break;
			case 18:
				for (int i = 1; i < parts.length; i += 2)
				{
					((Actor) Game.objects[parts[i]]).setAcceleration(parts[i + 1]);
				}
				break;
			case 19:
				((Actor) Game.objects[Game.registers[parts[1]]]).setAcceleration(Game.registers[parts[2]]);
				break;
			case 20:
				Game.registers[parts[2]] = ((Actor) Game.objects[Game.registers[parts[1]]]).x;
				Game.registers[parts[3]] = ((Actor) Game.objects[Game.registers[parts[1]]]).y;
				break;
			case 21:
				Game.registers[parts[2]] = ((Actor) Game.objects[Game.registers[parts[1]]]).mode;
				break;
			case 22:
				Game.registers[parts[2]] = ((Actor) Game.objects[Game.registers[parts[1]]]).destX;
				break;
			case 23:
				Game.registers[parts[2]] = ((Actor) Game.objects[Game.registers[parts[1]]]).destY;
				break;
			case 24:
				Game.registers[parts[2]] = ((Actor) Game.objects[parts[1]]).destX;
				break;
			case 25:
				Game.registers[parts[2]] = ((Actor) Game.objects[parts[1]]).destY;
				break;
			case 26:
				((Actor) Game.objects[parts[1]]).setSpeed(Game.registers[parts[2]]);
				break;
			case 27:
				((Actor) Game.objects[parts[1]]).setAcceleration(Game.registers[parts[2]]);
				break;
			case 28:
				((Actor) Game.objects[parts[1]]).layer = (byte) parts[2];
				break;
			case 29:
				((Animator) Game.objects[parts[1]]).apply(parts);
				break;
			case 30:
				((Actor) Game.objects[parts[1]]).setType(parts[2]);
				break;
			case 31:
				((Effect) ((Actor) Game.objects[parts[1]]).effects.elementAt(parts[2])).trigger();
				break;
			// Falls through to default, which only breaks.
			case 32:
				((Actor) Game.objects[parts[1]]).locked = parts[2] != 0;
			default:
				break;
		}

		return true;
	}

	/** Removes an effect through the game's endEffect. */
	private boolean runEffectAction(short[] parts)
	{
		game.endEffect(parts);
		return true;
	}

	/** Passes path commands to the game. */
	private boolean runPathAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				game.setActorPath(parts);
				break;
			case 2:
				game.loadScriptSet(strings, parts);
				break;
			default:
				break;
		}

		return true;
	}

	/** Passes motion commands to the game or plays object animations. */
	private boolean runMotionAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				game.spawnActor(parts);
				break;
			case 2:
				game.startNamedLoader(strings, parts);
				break;
			case 3:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.objects[parts[i]].sprite.setAction(parts[i + 1], true);
				}
				break;
			default:
				break;
		}

		return true;
	}

	/** Sets game settings and options, configures objects and shows messages. */
	private boolean runGameAction(short[] parts)
	{
		switch (parts[0])
		{
			// Set setting 45, raising it to at least the minimum level.
			case 1:
				Game.config[45] = (byte) parts[1];
				// The stored value is clamped so it is never below Game.minLevel.
				if (Game.config[45] < Game.minLevel)
				{
					Game.config[45] = Game.minLevel;
				}

				return true;
			// No-op
			case 2:
				break;
			case 3:
				Game.controlEnabled = parts[1] != 0;
				break;
			case 4:
				Game.hudVisible = parts[1] != 0;
				break;
			case 5:
				Game.soundEnabled = parts[1] != 0;
				return true;
			case 6:
				Game.dispatchKeys();
				return true;
			// Set the state of each object.
			case 7:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.objects[parts[i]].setState(parts[i + 1]);
				}

				return true;
			// Set the mirrored flag of each object.
			case 8:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.objects[parts[i]].mirrored = parts[i + 1] != 0;
				}

				return true;
			// Set the position of each nonzero object.
			case 9:
				for (int i = 1; i < parts.length; i += 3)
				{
					// Index 0 entries are skipped. They still use the full three slots of the
					// triple.
					if (parts[i] != 0)
					{
						Game.objects[parts[i]].setPosition(parts[i + 1], parts[i + 2]);
					}
				}

				return true;
			// Set a variable on each object.
			case 10:
				for (int i = 1; i < parts.length; i += 2)
				{
					Game.objects[parts[i]].setVariable(parts[i + 1]);
				}

				return true;
			// Set an object's position from registers.
			case 11:
				if (Game.registers[parts[1]] != 0 && Game.registers[parts[1]] != 0)
				{
					Game.objects[Game.registers[parts[1]]].setPosition(Game.registers[parts[2]], Game.registers[parts[3]]);
				}

				return true;
			// Set an object's variable from a register.
			case 12:
				if (Game.registers[parts[1]] != 0)
				{
					Game.objects[Game.registers[parts[1]]].setVariable(Game.registers[parts[2]]);
				}

				return true;
			// Set setting 46.
			case 13:
				Game.config[46] = parts[1];
				return true;
			case 14:
				Game.markerVisible = parts[1] != 0;
				return true;
			case 15:
				Game.barVisible = parts[1] != 0;
				return true;
			// Show a message from the string pool with a boolean option.
			case 16:
				Game.showMessage(strings[parts[1]], parts[2] != 0);
				return true;
			// Show a dialog with two strings from the string pool.
			case 17:
				Game.showDialog(strings[parts[1]], strings[parts[2]]);
				return true;
			case 18:
				Game.showImage(parts[1], parts[2]);
				return true;
			case 19:
				Game.runEvent(parts[1]);
				return true;
			default:
				return true;
		}

		return true;
	}

	/** Defines tile rectangles. */
	private static boolean createTiles(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				for (int i = 1; i < parts.length; i += 5)
				{
					Tile tile = new Tile();
					tile.x = parts[i + 1];
					tile.y = parts[i + 2];
					tile.width = parts[i + 3];
					tile.height = parts[i + 4];
					Game.tiles[parts[i]] = tile;
				}

				return true;
			default:
				return true;
		}
	}

	/** Saves or loads registers through the game's storeRegisters. */
	private boolean runRecordAction(short[] parts)
	{
		game.storeRegisters(parts);
		return true;
	}

	/** Adds or removes values from global registers. */
	private static boolean runArrayAction(short[] parts)
	{
		switch (parts[0])
		{
			// Add a literal value to the first empty slot in a range
			case 1:
				int start = parts[1];
				// The range is [start, start + length). With start 30 and length 5 it covers
				// registers 30 to 34.
				int end = parts[2] + start;

				for (int i = start; i < end; i++)
				{
					// Zero marks an empty slot, so a value of 0 cannot be stored in a useful way.
					// When no slot is free, nothing is added.
					if (Game.registers[i] == 0)
					{
						Game.registers[i] = parts[3];
						return true;
					}
				}

				return true;
			// Add a register value to the first empty slot in a range
			case 2:
				start = parts[1];
				end = parts[2] + start;

				for (int i = start; i < end; i++)
				{
					if (Game.registers[i] == 0)
					{
						Game.registers[i] = Game.registers[parts[3]];
						return true;
					}
				}

				return true;
			// Remove a literal value from a range, compacting remaining entries
			case 3:
				start = parts[1];
				end = parts[2] + start;
				int match = parts[3];

				for (int i = start; i < end; i++)
				{
					if (Game.registers[i] == match)
					{
						Game.registers[i] = 0;

						// Shifts later entries down one place and zeroes the last slot. This keeps
						// the filled entries contiguous from start, and only the first match is
						// removed.
						for (int j = i; j < end - 1; j++)
						{
							Game.registers[j] = Game.registers[j + 1];
						}

						Game.registers[end - 1] = 0;
						return true;
					}
				}

				return true;
			// Remove a register value from a range, compacting remaining entries
			case 4:
				start = parts[1];
				end = parts[2] + start;
				match = Game.registers[parts[3]];

				for (int i = start; i < end; i++)
				{
					if (Game.registers[i] == match)
					{
						Game.registers[i] = 0;

						for (int j = i; j < end - 1; j++)
						{
							Game.registers[j] = Game.registers[j + 1];
						}

						Game.registers[end - 1] = 0;
						return true;
					}
				}

				return true;
			default:
				return true;
		}
	}

	/** Calls the game's increase or decrease operation with three arguments. */
	private static boolean runClampAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				Game.increase(parts[1], parts[2], parts[3]);
				break;
			case 2:
				Game.decrease(parts[1], parts[2], parts[3]);
				break;
			default:
				break;
		}

		return true;
	}

	/** Plays or stops the game's sound. */
	private boolean runSoundAction(short[] parts)
	{
		switch (parts[0])
		{
			case 1:
				Game.sound.play(parts[1], parts[2]);
				break;
			case 2:
				Game.sound.stop();
				return true;
			default:
				// Unknown sound subcodes return false, which makes the calling pass treat the
				// instruction as waiting if the script was marked suspended.
				return false;
		}

		return true;
	}
}
