package cz.zaltarex.lepsitv.event

class PlayerSkipToNextEvent
