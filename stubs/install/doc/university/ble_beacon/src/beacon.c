/* Stand-in lab source of the university program: Bluetooth Smart beacon. */
#include "bg_stack.h"

int main(void)
{
	bg_stack_init();
	bg_advertise_beacon();
	for (;;) {
		bg_sleep();
	}
}
