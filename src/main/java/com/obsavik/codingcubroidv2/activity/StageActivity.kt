/*
 * Runs one coding stage. The player drags action blocks from the toolbox grids into a 12-slot
 * workspace, then plays them in order over Bluetooth and repeats the whole program by a counter.
 * beganDrag, moveDrag and endedDrag fill codingList by how much the dragged block overlaps each
 * workspace cell; marginList caches the cell positions after the first layout. Playback runs in a
 * lazily started coroutine held in playJob and updates views by posting messages with sendMessage,
 * which processMessage handles by the arg1 id. When the stage has a sensor block, slots 0 and 6
 * hold conditions, and only the row whose condition matches the latest sensor readings is played.
 */
package com.obsavik.codingcubroidv2.activity

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.activity.ui.StageActivityUI
import com.obsavik.codingcubroidv2.adapter.StageActionRecyclerVewAdapter
import com.obsavik.codingcubroidv2.adapter.StageWorkSpaceAdapter
import com.obsavik.codingcubroidv2.base.NavigationActivity
import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.area
import com.obsavik.codingcubroidv2.extension.frame
import com.obsavik.codingcubroidv2.extension.glovalFrame
import com.obsavik.codingcubroidv2.extension.remakeLeftTop
import com.obsavik.codingcubroidv2.interface_.BluetoothUIListener
import com.obsavik.codingcubroidv2.library.AppPreference
import com.obsavik.codingcubroidv2.library.BuzzerPlayer
import com.obsavik.codingcubroidv2.library.CustomGridLayoutManager
import com.obsavik.codingcubroidv2.library.MatrixPlayer
import com.obsavik.codingcubroidv2.library.Sounds
import com.obsavik.codingcubroidv2.library.StageItemDecoration
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.library.Constants
import com.obsavik.codingcubroidv2.library.sound
import com.obsavik.codingcubroidv2.model.Stage
import com.obsavik.codingcubroidv2.widget.ActionView
import com.obsavik.codingcubroidv2.widget.BleView
import com.obsavik.codingcubroidv2.widget.CounterView
import com.obsavik.codingcubroidv2.widget.PlayButton
import com.obsavik.codingcubroidv2.widget.SSButton
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.dip
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.LEFT
import org.jetbrains.anko.constraint.layout.ConstraintSetBuilder.Side.TOP
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.constraint.layout.applyConstraintSet
import org.jetbrains.anko.custom.customView

class StageActivity: NavigationActivity(), BluetoothUIListener {
    /**
     * Ids generated per activity instance and used with findViewById in prepare, prepareWorkSpace
     * and prepareToolBox.
     */
    val kMainContainer = View.generateViewId()
    val kWorkSpace = View.generateViewId()
    val kToolbox = View.generateViewId()
    val kBtnReverse = View.generateViewId()
    //view
    lateinit var mainContainer: _ConstraintLayout
    var btnReverse: SSButton? = null
    var buzzerPlayer: BuzzerPlayer? = null
    var matrixPlayer: MatrixPlayer? = null
    var matrixJob: Job? = null
    lateinit var workSpace: RecyclerView
    lateinit var workSpaceAdapter: StageWorkSpaceAdapter
    lateinit var toolBox: ConstraintLayout
    lateinit var adapter: ArrayList<StageActionRecyclerVewAdapter>
    lateinit var stageData: List<Stage>

    var playJob: Job? = null

    //setting
    var actionDelay: Long = 0
    var motorDelay: Long = 0
    var secondMotorDelay: Long = 0
    var angleDelay: Long = 0
    var lightValue: Int = 0

    var useSensor: Boolean = false
    var enableMotor: Boolean = false
    var enableAngle: Boolean = false

    /**
     * The setter ignores assignments, so this and the next three properties are recomputed from
     * the two motor delays on every read. Example: motorDelay 2000 and secondMotorDelay 3000 give
     * firstStopMotor dcMotor, lastStopMotor dcMotor2, firstDelay 2000 and lastDelay 1000.
     */
    var isSameRuntime: Boolean
        get() = motorDelay == secondMotorDelay
        set(_) {}

    var firstStopMotor: String
        get() = if (motorDelay < secondMotorDelay) dataHelper.dcMotor else dataHelper.dcMotor2
        set(_) {}

    var lastStopMotor: String
        get() = if (firstStopMotor == dataHelper.dcMotor) dataHelper.dcMotor2 else dataHelper.dcMotor
        set(_) {}

    var firstDelay: Long
        get() = Math.min(motorDelay, secondMotorDelay)
        set(_) {}

    var lastDelay: Long
        get() = Math.max(motorDelay, secondMotorDelay) - firstDelay
        set(_) {}


    /**
     * Message ids passed as arg1 to sendMessage and matched in processMessage.
     */
    val kReload = View.generateViewId()
    val kDecreaseCount = View.generateViewId()
    val kDecreaseActionCount = View.generateViewId()
    val kStop = View.generateViewId()
    val kActionAllNormal = View.generateViewId()
    val kActionHighlighted = View.generateViewId()
    val kSensor = View.generateViewId()

    /**
     * Latest reading per sensor key, updated by kSensor messages from readValue. Every key starts
     * at 0, so before any reading arrives the "open" and "unpress" conditions already match.
     */
    val sensorValue = hashMapOf(
        dataHelper.touchSensor to 0,
        dataHelper.lightSensor to 0,
        dataHelper.proximitySensor to 0)

    /**
     * Twelve workspace slots, filled with nulls in prepare, where null means empty. The indexes
     * match the workspace cells and marginList: 0–5 form the first row and 6–11 the second.
     */
    var codingList: ArrayList<ActionView?> = ArrayList()

    /**
     * kActionHighlighted uses getOrNull, so an out-of-range slot index is ignored. kSensor ignores
     * any obj that is not a String.
     */
    override fun processMessage(what: Int, arg1: Int, arg2: Int, obj: Any) {
        if (arg1 == kReload) {
            reloadBle()
        } else if (arg1 == kDecreaseCount) {
            repeatCount.decrease()
        } else if (arg1 == kDecreaseActionCount) {
            val action = obj as? ActionView
            action?.decreaseCount()
        } else if (arg1 == kStop) {
            suspendStop()
        } else if (arg1 == kActionAllNormal) {
            setActionImageNormal()
        } else if (arg1 == kActionHighlighted) {
            codingList.getOrNull(arg2)?.isHighlighted = true
        } else if (arg1 == kSensor) {
            val t = obj as? String
            if (t != null) {
                sensorValue[t] = arg2
                tmp()
            }
        }
    }

    fun tmp() {
        val light = sensorValue[dataHelper.lightSensor] ?: 0
        val touch = sensorValue[dataHelper.touchSensor] ?: 0
        val prox = sensorValue[dataHelper.proximitySensor] ?: 0
    }

    /**
     * Acts as a toggle. With no job, or a job that has completed (including after cancellation), a
     * new play starts; a job that is still running is stopped.
     */
    suspend fun handlePlayOrStop() {
        val job = playJob

        if (job != null) {
            if (job.isCompleted) {
                play()
            } else {
                stop()
            }
        } else {
            play()
        }
    }

    suspend fun play() {
        btnPlay.isSelected = true
        btnIncrease.isEnabled = false
        matrixPlayer?.oldCommand = ""

        // Requests one read of every sensor key before playing; the results come back through
        // readValue.
        sensorValue.forEach {  (t, _ )-> bluetooth.read(t) }


        couroutinePlay()
    }

    /**
     * Runs as the kStop message handler. It returns every block counter and the repeat counter to
     * their current value and clears all highlights.
     */
    fun suspendStop() {
        btnPlay.isSelected = false
        btnIncrease.isEnabled = true

        codingList.forEach { e -> e?.counterView?.setToCurrent() }
        repeatCount.setToCurrent()

        setActionImageNormal()
    }

    /**
     * Also called from inside the play coroutine. Cancelling playJob from there ends that
     * coroutine at its next suspension point, and the caller returns right after anyway.
     */
    fun stop() {
        sendMessage(WM_COMMON, kStop, 0, "")
        stopDCMotor()
        playJob?.cancel()
        matrixJob?.cancel()
    }

    fun stopDCMotor() {
        bluetooth.stopDCMotor()
    }

    lateinit var repeatCount: CounterView
    suspend fun couroutinePlay() {
        // Started only once stored, so the sensor poller below always sees this job in playJob.
        playJob = GlobalScope.launch(start = CoroutineStart.LAZY) {
            if (useSensor) {
                // keep polling the sensors while the play job is running
                GlobalScope.launch {
                    while (true) {
                        val job = playJob
                        if (job is Job) {
                            if (!job.isActive) break
                        } else {
                            break
                        }

                        sensorValue.forEach { entity -> bluetooth.read(entity.key) }

                        delay(100)
                    }
                }
            }

            // Each pass plays slots playStartIndex up to getPlayEndIndex, excluding the end.
            // Without a sensor that is slots 0–11. With a sensor it is 1–5 or 7–11, the actions
            // after the matching condition. playStartIndex is read again on each pass, so the row
            // is chosen from the sensor readings at the start of that pass.
            repeat(repeatCount.getLoopCount()) {
                var playIndex = playStartIndex
                val endIndex = getPlayEndIndex(playIndex)
                while (playIndex < endIndex) {
                    if (emptyList()) {
                        stop()
                        return@launch
                    }

                    // Ends the play when the row being played holds no actions; a null slot inside
                    // a non-empty row is just skipped by the let below.
                    if (isSensorPlayLineEmpty(playIndex)) {
                        stop()
                        return@launch
                    }

                    sendMessage(WM_COMMON, kActionAllNormal, 0, "")
                    codingList[playIndex]?.let { action ->

                        sendMessage(WM_COMMON, kActionHighlighted, playIndex, "")
                        // Each block runs loopCount times, and after each run kDecreaseActionCount
                        // makes the block's counter show the runs left.
                        repeat(action.loopCount) {
                            if (dataHelper.isAnimationMatrix(action.name)) {
                                // A new animation is started only when its command differs from
                                // the one already playing, so the same animation in consecutive
                                // slots keeps running. It runs in its own job while this loop
                                // waits actionDelay.
                                if (action.command != (matrixPlayer?.oldCommand ?: "")) {
                                    matrixPlayer?.oldCommand = ""
                                    matrixJob?.cancel()
                                    matrixJob = null
                                    matrixJob = GlobalScope.launch {
                                        matrixPlayer?.prepreMatrix(action.command)
                                    }
                                }
                                delay(actionDelay)
                            } else {
                                if (dataHelper.isSong(action.name)) {
                                    buzzerPlayer?.prepareSong(action.name)
                                    delay(actionDelay)
                                } else {
                                    // A plain matrix command first stops any animation that is
                                    // running, so the two do not overwrite each other.
                                    if (action.cubroid == dataHelper.matrix) {
                                        matrixJob?.cancel()
                                        matrixPlayer?.oldCommand = ""
                                        matrixJob = null
                                    }

                                    // The reverse flag comes from the optional reverse button;
                                    // when that button is absent it is false.
                                    bluetooth.write(action, btnReverse?.isSelected ?: false)

                                    // All-run actions use motor timing only when enableMotor is
                                    // set, and angle actions only when enableAngle is set; every
                                    // other action just waits actionDelay.
                                    if (dataHelper.isMotorAction(action.name)) {
                                        if (dataHelper.isAllRunAction(action.name)  && enableMotor) {
                                            playMotorAction(action.name)
                                        } else if (dataHelper.isAngleMotorAction(action.name) && enableAngle) {
                                            playMotorAction(action.name)
                                        } else {
                                            delay(actionDelay)
                                        }
                                    } else {
                                        delay(actionDelay)
                                    }
                                }
                            }

                            sendMessage(WM_COMMON, kDecreaseActionCount, 0, action)
                        }
                    }

                    playIndex++
                }

                // One repeat counter step per full pass over the slots.
                sendMessage(WM_COMMON, kDecreaseCount, 0, "")
            }

            stop()
        }
        playJob?.start()
    }

    /**
     * Every branch waits, then stops the DC motors and waits actionDelay. For a run action with
     * 2000 and 3000 ms, it waits 2000, writes "0000" to dcMotor, waits 1000 more, and writes
     * "0000" to dcMotor2, so each motor runs for its own time.
     */
    suspend fun playMotorAction(actionName: String) {
        if (dataHelper.isFirstMotorAction(actionName)) {
            delay(motorDelay)

        } else if (dataHelper.isSecondMotorAction(actionName)) {
            delay(secondMotorDelay)

        } else if (dataHelper.isAngleMotorAction(actionName)) {
            delay(angleDelay)

        } else if (dataHelper.isRunAction(actionName)) {
            if (!isSameRuntime) {
                delay(firstDelay)

                bluetooth.write(firstStopMotor, "0000")

                delay(lastDelay)

                bluetooth.write(lastStopMotor, "0000")
            } else {
                delay(motorDelay)
            }
        }

        stopDCMotor()
        delay(actionDelay)
    }

    /**
     * The sensor row that matches decides the start. sensorPlayLine 1 gives 1; 7 or -1 (no match)
     * gives 7. Without a sensor, play starts at slot 0.
     */
    val playStartIndex: Int
        get() {
            return if (useSensor) {
                if (sensorPlayLine != 1) 7 else 1
            } else {
                0
            }
        }

    /**
     * The end is exclusive. Start 1 gives 6, which covers slots 1–5.
     */
    fun getPlayEndIndex(startIndex: Int): Int {
        return if (useSensor) {
            startIndex + 5
        } else {
            12
        }
    }

    /**
     * Maps the slot to its row and checks only that row's action slots, leaving out the condition
     * slot. Example: playIndex 8 lies in 6..11, so slots 7–11 are checked through emptySensor(7,
     * 12).
     */
    fun isSensorPlayLineEmpty(playIndex: Int): Boolean {
        if (useSensor) {
            val first = 0..5
            val last = 6..11
            
            if (playIndex in first) {
                return emptySensor(first.start + 1, first.endInclusive + 1)
            } else if (playIndex in last) {
                return emptySensor(last.start + 1, last.endInclusive + 1)
            }
        }

        return false
    }

    fun emptyList(): Boolean {
        return codingList.filterNotNull().count() == 0
    }

    /**
     * True when either sensor row has no actions, so a sensor stage needs actions in both rows
     * before it can play.
     */
    fun emptySensor(): Boolean {
        return emptySensor(1, 6) || emptySensor(7, 12)
    }

    /**
     * The subList range includes fromIndex and excludes toIndex.
     */
    fun emptySensor(fromIndex: Int, toIndex: Int): Boolean {
        return codingList.subList(fromIndex, toIndex).filterNotNull().count() == 0
    }

    fun setActionImageNormal() {
        codingList.forEach { e -> e?.isHighlighted = false }
    }

    /**
     * Checks slot 0 before slot 6 and returns the first one whose condition holds, plus one. If
     * both match, the first row wins; if neither matches, the result is -1.
     */
    val sensorPlayLine: Int
        get() {
            val firstLine = 0
            val lastLine = 6

            return arrayOf(firstLine, lastLine).firstOrNull  { e ->
                val action = codingList[e]
                return@firstOrNull action != null && checkSensorValue(action)
            }.let { e ->
                if (e != null) e + 1 else -1
            }
        }

    /**
     * Press and unpress blocks read the touch sensor key, and all other blocks read their own
     * cubroid as the key; a key with no reading gives false. Example: with lightValue 50, a
     * reading of 60 makes "bright" true, while 50 makes "dark" true.
     */
    fun checkSensorValue(action: ActionView): Boolean {
        val type: String = if (arrayOf("press", "unpress").contains(action.name)) {
            dataHelper.touchSensor
        } else {
            action.cubroid
        }
        val value: Int = sensorValue[type] ?: return false

        return when (action.name) {
            "bright" -> value > lightValue
            "dark" -> value <= lightValue
            "open" -> value == 0
            "unpress" -> value == 0
            "close" -> value == 1
            "press" -> value == 1
            else -> false
        }
    }

    /**
     * prepare must run before prepareWorkSpace because the workspace adapter takes useSensor.
     * kReload is posted last, once the toolbox BleViews can be found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stageData = dataHelper.getStage(intent.getIntExtra("stage", 0))
        StageActivityUI(stageData).setContentView(this)
        prepare()
        prepareWorkSpace()
        prepareToolBox()
        sendMessage(WM_COMMON, kReload, 0, "")
    }

    override fun onResume() {
        super.onResume()

        // Preference values in seconds become milliseconds, so 1.5 becomes 1500. They are read
        // again on every resume.
        AppPreference.apply {
            actionDelay = (delay * 1000f).toLong()
            motorDelay = (firstMotor * 1000f).toLong()
            secondMotorDelay = (secondMotor * 1000f).toLong()
            angleDelay = (angle * 1000f).toLong()
            lightValue = light.toInt()

            this@StageActivity.enableMotor = enableMotor
            this@StageActivity.enableAngle = enableAngle
        }
    }

    /**
     * Stores, for each of the 12 cells, the window position of a block image centred in that cell,
     * using the drawable's intrinsic width as the image size. Example: a cell 100 px wide with an
     * 80 px image shifts x by 10. The workspace must already have 12 laid-out children.
     */
    fun prepareMarginList() {
        var _size = 0
        ResourcesCompat.getDrawable(resources, R.drawable.img_stage_sound_do, null).apply { _size = this!!.intrinsicWidth }

        for (i in 0..11) {
            val point = intArrayOf(0, 0)
            val v = workSpace.getChildAt(i)
            v.getLocationInWindow(point)
            point[0] += (v.width - _size) / 2
            point[1] += (v.height - _size) / 2
            marginList.add(point)
        }
    }

    /**
     * Clearing stageListener stops Bluetooth callbacks from reaching this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        stop()
        playJob = null
        bluetooth.stageListener = null
    }

    /**
     * The buzzer and matrix players exist only when the stage has those blocks. Otherwise they
     * stay null, and the ?. calls during play do nothing.
     */
    fun prepare() {
        imageHalfSize = dip(21.75f)
        // A stage with a sensor block plays by the conditions in slots 0 and 6.
        useSensor = stageData.any { dataHelper.isSensor(it.cubroid) }
        bluetooth.stageListener = this
        repeat(12) { codingList.add(null) }

        mainContainer = findViewById(kMainContainer)
        btnReverse = findViewById<View>(kBtnReverse) as? SSButton

        // The composite play control supplies the play button, the reload button and the repeat
        // counter.
        val btnPlay = findViewById<PlayButton>(Constants.playButton)
        btnPlay.let { e ->
            this.btnPlay = e.btnPlay
            btnIncrease = e.btnReload
            repeatCount = e.counter
        }

        if (stageData.any { dataHelper.sound ==  it.cubroid }) {
            buzzerPlayer = BuzzerPlayer()
        }

        if (stageData.any { dataHelper.matrix ==  it.cubroid }) {
            matrixPlayer = MatrixPlayer()
        }
    }

    fun prepareWorkSpace() {
        workSpaceAdapter = StageWorkSpaceAdapter(useSensor)
        workSpace = findViewById(kWorkSpace)

        workSpace.apply {
            // Six columns give two rows of six, matching the slot rows 0–5 and 6–11.
            layoutManager = CustomGridLayoutManager(this@StageActivity, 6, RecyclerView.VERTICAL, false)
            addItemDecoration(StageItemDecoration(context.dip(5)))
            adapter = workSpaceAdapter
        }

        workSpace.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself on the first layout, so marginList is filled once
                // with 12 points; running again on every layout would append more points.
                workSpace.removeOnLayoutChangeListener(this)
                prepareMarginList()
            }
        })
    }

    var marginList: ArrayList<IntArray> = ArrayList()

    /**
     * Pairs each toolbox RecyclerView with the stageData entry at the same index. The adapter list
     * uses the same order, which nextAction relies on through cubroidToIndex.
     */
    fun prepareToolBox() {
        toolBox = findViewById(kToolbox)
        adapter = ArrayList()

        recyclerView.forEachIndexed { index, e ->
            val data = stageData[index]
            val _adapter = StageActionRecyclerVewAdapter(this, data)
            e.apply {
                adapter = _adapter
                layoutManager = CustomGridLayoutManager(this@StageActivity, stageData[index].spanCount, RecyclerView.VERTICAL, false)
                addItemDecoration(StageItemDecoration(dip(4)))
            }

            adapter.add(_adapter)
        }
    }

    fun reloadBle() {
        bles.forEach { e ->
            val name = if (e.name == dataHelper.dcMotor3) dataHelper.dcMotor2 else e.name
            val index = bluetooth.bleNameToIndex(name)

            e.isConnect = bluetooth.isConnected(index)
            e.showIndicator(bluetooth.connectingIndex == index)
        }

        reloadPlayButton()
    }

    lateinit var btnPlay: SSButton
    lateinit var btnIncrease: SSButton
    /**
     * A sensor stage plays only when both rows have actions and every sensor BleView is connected.
     * Disabling the play button also stops any play that is running.
     */
    fun reloadPlayButton() {
        if (useSensor) {
            btnPlay.isEnabled = !emptySensor()

            bles.forEach { e ->
                if (dataHelper.isSensor(e.name) && !e.isConnect) {
                    btnPlay.isEnabled = false
                }
            }
        } else {
            btnPlay.isEnabled = !emptyList()
        }

        if (btnPlay.isEnabled) {
            repeatCount.enabledTextColor()
        } else {
            repeatCount.enabledTextColor(false)
            stop()
        }
    }

    /**
     * Rebuilt on each access by scanning the toolBox children, so it reflects the current views.
     */
    val bles: ArrayList<BleView>
        get() {
            val list = ArrayList<BleView>()
            repeat (toolBox.childCount) { index ->
                (toolBox.getChildAt(index) as? BleView)?.let { list.add(it) }
            }

            return list
        }

    val recyclerView: ArrayList<RecyclerView>
        get() {
            val list = ArrayList<RecyclerView>()
            repeat (toolBox.childCount) { index ->
                (toolBox.getChildAt(index) as? RecyclerView)?.let { list.add(it) }
            }

            return list
        }

    /**
     * Advances the page of this block's toolbox grid and wraps it to 0. Example: with spanCount 3,
     * limit is 5; with 12 actions, pages go 1 and 2, and page 3 gives 15 ≥ 12, which resets it to
     * 0.
     */
    fun nextAction(cubroid: String) {
        sound.toggle()

        val index = cubroidToIndex(cubroid)
        val data = stageData[index]

        data.page += 1
        val limit = data.spanCount * 2 - 1
        if ((data.page * limit) >= (data.actionList.size)) {
            data.page = 0
        }

        adapter[index].notifyDataSetChanged()
    }

    var dragAction: ActionView? = null
    /**
     * A block already in the workspace is taken out of its slot and dragged itself. A toolbox
     * block is copied into a new ActionView placed at the source block's window position inside
     * mainContainer.
     */
    fun beganDrag(actionView: ActionView) {
        val index = codingList.indexOf(actionView)
        if (index > -1) {
            codingList[index] = null
            dragAction = actionView
        } else {
            val action = mainContainer.customView<ActionView> {
                id = View.generateViewId()
                reload(actionView.name)
            }

            val arr = intArrayOf(0, 0)
            actionView.getLocationInWindow(arr)

            mainContainer.applyConstraintSet {
                action {
                    connect(
                        LEFT to LEFT of PARENT_ID margin arr[0],
                        TOP to TOP of PARENT_ID margin arr[1]
                    )
                }
            }

            dragAction = action
        }

        dragAction?.let { mainContainer.bringChildToFront(it) }
    }

    private var imageHalfSize: Int = 0
    /**
     * Offsets by imageHalfSize so the block's centre follows the touch point.
     */
    fun moveDrag(x: Int, y: Int) {
        dragAction?.let { action ->
            action.remakeLeftTop(0, x - imageHalfSize, y - imageHalfSize, 0) {

            }
        }
    }

    /**
     * A drop on a free cell stores the block in that slot and moves it to the cached cell
     * position. Otherwise the block is removed from the screen. The play button is refreshed
     * either way because codingList may have changed.
     */
    fun endedDrag() {
        dragAction?.let { action ->
            getCollisionIndex().let { index ->
                if (index != null) {
                    sound.playSound(Sounds.DRAG)
                    codingList[index] = action

                    val arr = marginList[index]
                    action.remakeLeftTop(0, arr[0], arr[1], 100) {
                        action.setBackgroundResource(R.drawable.selector_white_transparent_circle)
                    }

                } else {
                    sound.playSound(Sounds.ERASE)
                    mainContainer.removeView(action)
                }
            }
        }

        dragAction = null
        reloadPlayButton()
    }

    /**
     * Only empty slots are candidates. On a sensor stage, a sensor block may go only into slot 0
     * or 6, and it is rejected if a block with the same name is already placed or the other sensor
     * type is in use; other blocks may not go into 0 or 6. Among the cells it overlaps, the
     * largest overlap wins; for example, 400 px² against 900 px² picks the second cell.
     */
    fun getCollisionIndex(): Int? {
        var array = codingList.withIndex().filter { it.value == null }.map { it.index }

        var maxIndex = -1
        var max = Rect()

        dragAction?.let { action ->
            if (useSensor) {
                if (dataHelper.isSensor(action.cubroid)) {
                    if (duplicateAction(action.name)) {
                        return null
                    }

                    val sensorCubroidList = listOf(dataHelper.lightSensor, dataHelper.touchSensor)
                    // A light sensor block is checked against touch sensor blocks; any other
                    // cubroid is checked against light sensor blocks.
                    val otherCubroid = sensorCubroidList[if (sensorCubroidList.indexOf(action.cubroid) == 0) 1 else 0]
                    if ((codingList.filter { it?.cubroid == otherCubroid }.count() > 0)) {
                        return null
                    }

                    array = array.filter { e -> if (e == 0) true else e == 6 }
                } else {
                    array = array.filter { e -> if (e == 0) false else e != 6 }
                }
            }

            array.forEach { e ->
                val frame = action.frame
                val other =
                    workSpace.getChildAt(e).glovalFrame

                // Rect.intersect shrinks frame to the overlap, so collision is the overlapping
                // area and not the whole block.
                if (frame.intersect(other)) {
                    val collision = frame

                    if (collision.area > max.area) {
                        maxIndex = e
                        max = collision
                    }
                }
            }
        }

        return if (maxIndex >= 0) maxIndex else null
    }

    /**
     * Falls back to index 0 when no stage entry has this cubroid.
     */
    fun cubroidToIndex(cubroid: String): Int {
        stageData.forEachIndexed { index, e ->
            if (e.cubroid == cubroid) {
                return index
            }
        }

        return 0
    }

    fun duplicateAction(name: String): Boolean {
        return codingList.filter { it?.name == name }.count() > 0
    }

    /**
     * Any pairing change posts a reload, which refreshes the BleViews and the play button.
     */
    override fun setPairingStatus(index: Int, status: PairingStatus) {
        sendMessage(WM_COMMON, kReload, 0, "")
    }

    fun handleManualConnect(cubroid: String) {
        sound.toggle()
        startActivity(SearchActivity::class.java, false, getBasicColor(), cubroid)
    }

    /**
     * Readings of 10000 or more are dropped; the rest are posted with the value in arg2 and the
     * cubroid as obj.
     */
    override fun readValue(cubroid: String, value: Int) {
        if (value < 10000) {
            sendMessage(WM_COMMON, kSensor, value, cubroid)
        }
    }

}
