/* Stand-in example source of the stand-in SDK: SoC - Empty. */
#include "bg_stack.h"

int main(void)
{
	bg_stack_init();
	bg_advertise_start();
	for (;;) {
		bg_sleep();
	}
}
